/*
 * Wraps JPFunc's native string transform with fixed settings and adds URL escaping on top of it.
 * encrypt feeds encryptToUrl, and decryptUrl undoes both steps in reverse order: it URL-decodes
 * first, then decrypts natively.
 */
package com.welsalin.jbp.util;

import com.tallenix.jpnative.JPFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The app's side of the transform it shares with its backend, done by JPFunc's native half.
 * encrypt turns plain text into the Base64 form that requests carry; encryptToUrl also escapes it
 * for a URL or form; decryptUrl undoes encryptToUrl, as the backend's replies are written.
 */
public class CipherUtil {
    /**
     * LANG and INDEX go unchanged to both native calls, so text sent and text read back use the
     * same settings.
     */
    private static final String LANG = "zh";
    private static final int INDEX = 1;

    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        return JPFunc.encryptString(text, LANG, INDEX);
    }

    public static String encryptToUrl(String text) {
        try {
            // Base64 output can contain '+', '/' and '=', which a URL or form body would otherwise
            // alter.
            return URLEncoder.encode(encrypt(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this throw is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns "" when the text is not in the shared form.
     */
    public static String decryptUrl(String text) {
        if (text == null) {
            return "";
        }
        try {
            return JPFunc.decryptString(URLDecoder.decode(text, "UTF-8"), LANG, INDEX);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return "";
        }
    }
}
