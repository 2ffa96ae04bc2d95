/*
 * Shared integer codes naming which of three content kinds a page displays.
 */
package com.vallavan.lib.leto.api.constant;

public class Constant {
    // What a landing page shows (LandingPageDialog).
    public static final int yk_type_url = 1;
    public static final int yk_type_image = 2;
    public static final int yk_type_html = 3;
}
