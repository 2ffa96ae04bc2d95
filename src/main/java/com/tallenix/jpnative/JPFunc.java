/*
 * Loads the native library jpfunc and adds two Base64 wrappers around native calls. decryptString
 * decodes Base64 text and hands the bytes, with lang and index, to ad. encryptString
 * Base64-encodes, without line breaks, the bytes ae returns. Each wrapper turns any exception into
 * an empty string.
 */
package com.tallenix.jpnative;

import android.util.Base64;

public class JPFunc {
    static {
        System.loadLibrary("jpfunc");
    }

    public native static void init();

    public native static String gab(int index);

    public native static String ghp(int index);

    public native static int getRT(String l);

    public native static String gsp(String l);

    public native static String ad(byte[] d, String lang, int index);

    public native static byte[] ae(String text, String lang, int index);

    public native static void freeByte(byte[] bytes);

    public static String decryptString(String base64, String lang, int index) {
        String result;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            result = ad(data, lang, index);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static String encryptString(String text, String lang, int index) {
        String result;
        try {
            byte[] data = ae(text, lang, index);
            result = Base64.encodeToString(data, Base64.NO_WRAP);
            // The bytes are encoded before the array is handed to freeByte, so its contents are
            // read first; an exception in either step skips freeByte.
            freeByte(data);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
