package com.netease.readwap;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820571;
        public static final int please_install_weixin = 2131821132;
    }

}
