/*
 * Holds the host-side hooks. Login and pay answer later through the listener passed in, while
 * auth, reading progress and theme changes are one-way notices.
 */
package com.netease.readwap;

/**
 * What the reader page asks of the host app through ReadWebView.
 */
public interface IReadWapCallback {
    void doLogin(ISetSDKAuthListener listener, String from);

    void doPay(String rechargeUuid, int amount, int payMethod, IPayResultListener listener);

    void saveSDKAuth(String sdkAuth);

    void notifyCurrentBookProgress(String bookId, String bookName, double progress);

    void notifyThemeChanged(boolean isNightMode);
}
