/*
 * Turns URL or bare query strings into name-to-value maps and extracts URI paths with Android's
 * Uri parser; failures are logged and an empty map or null is returned.
 */
package com.tallenix.tools;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriUtils {
    public static Map<String, String> getQueryParams(String url) {
        Map<String, String> map = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
            Set<String> names = uri.getQueryParameterNames();
            for (String n : names) {
                // getQueryParameter yields the first value of a repeated name, so ?a=1&a=2 maps a
                // to 1.
                map.put(n, uri.getQueryParameter(n));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String getPath(String path) {
        try {
            Uri uri = Uri.parse(path);
            // Null comes back either from the catch or when the parsed Uri has no path.
            return uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> parseClientQuery(String query) {
        Map<String, String> map = new HashMap<>();
        try {
            // A fixed scheme and host make the raw query parse as a hierarchical URI, so "a=1&b=2"
            // gives {a=1, b=2}; any text after a # becomes the fragment and is left out.
            Uri uri = Uri.parse("http://client?" + query);
            Set<String> paramNames = uri.getQueryParameterNames();
            for (String key : paramNames) {
                map.put(key, uri.getQueryParameter(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
