/*
 * Ties the mini-game SDK's lifecycle events to a GameRewardManager session kept in
 * LetoManager.session. Launch creates the session if none exists and starts it with the stored
 * mini-game data and app id, pause and resume pass through, and exit stops the timer and clears
 * the field so the next launch starts fresh.
 */
package com.welsalin.jbp.task;

import com.welsalin.jbp.reward.GameRewardManager;
import com.welsalin.jbp.util.PrefsStore;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;

class LetoLifecycleListener implements ILetoLifecycleListener {
    final LetoManager manager;


    LetoLifecycleListener(LetoManager manager) {
        this.manager = manager;
    }


    @Override
    public void onLetoAppLaunched(ILetoContainer container, String appId) {
        // A session left over from a launch without an exit is reused and started again, not
        // replaced.
        if (manager.session == null) {
            manager.session = new GameRewardManager();
        }
        String data = PrefsStore.getMiniGame(manager.context);
        manager.session.start(data, appId);
    }

    @Override
    public void onLetoAppLoaded(ILetoContainer container, String appId) {
    }

    @Override
    public void onLetoAppPaused(ILetoContainer container, String appId) {
        if (manager.session != null) {
            manager.session.pauseTimer();
        }
    }

    @Override
    public void onLetoAppResumed(ILetoContainer container, String appId) {
        if (manager.session != null) {
            manager.session.resume();
        }
    }

    @Override
    public void onLetoAppShown(ILetoContainer container, String appId) {
    }

    @Override
    public void onLetoAppExit(ILetoContainer container, String appId) {
        if (manager.session != null) {
            // Clearing after stopping makes later pause or resume events without a launch do
            // nothing.
            manager.session.stopTimer();
            manager.session = null;
        }
    }
}
