/*
 * Stand-in for the Leto engine's game lifecycle listener (com.vallavan.lib.leto.listener).
 */
package com.vallavan.lib.leto.listener;

import com.vallavan.lib.leto.interfaces.ILetoContainer;

public interface ILetoLifecycleListener {
    void onLetoAppLaunched(ILetoContainer container, String appId);

    void onLetoAppLoaded(ILetoContainer container, String appId);

    void onLetoAppPaused(ILetoContainer container, String appId);

    void onLetoAppResumed(ILetoContainer container, String appId);

    void onLetoAppShown(ILetoContainer container, String appId);

    void onLetoAppExit(ILetoContainer container, String appId);
}
