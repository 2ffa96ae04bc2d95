/*
 * Stand-in for the Leto mini-game engine's entry point (com.vallavan.lib.leto.Leto), which is not
 * served. It "launches" a game by id, telling the lifecycle listeners, remembers the recent games
 * and holds the reward listener; no game runs.
 */
package com.vallavan.lib.leto;

import android.content.Context;

import com.leto.game.base.bean.GameModel;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.listener.ILetoAdRewardListener;
import com.vallavan.lib.leto.listener.ILetoLifecycleListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Leto {
    private static final int MAX_RECENT = 10;
    private static Leto instance;

    final List<ILetoLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<GameModel> recentApps = new ArrayList<>();
    private ILetoAdRewardListener adRewardListener;

    public static Leto getInstance() {
        return instance;
    }

    public static boolean init(Context context) {
        return init(context, null, null, null, null);
    }

    /** Starts the engine once; the stand-in keeps no per-user state, so the user is not kept. */
    public static synchronized boolean init(Context context, String userId, String token,
                                            Map<String, String> extras, String channel) {
        if (instance == null) {
            instance = new Leto();
        }
        return true;
    }

    public void setLetoAdRewardListener(ILetoAdRewardListener listener) {
        this.adRewardListener = listener;
    }

    public void jumpMiniGameWithAppId(Context context, String appId) {
        synchronized (recentApps) {
            for (Iterator<GameModel> it = recentApps.iterator(); it.hasNext(); ) {
                if (it.next().getId().equals(appId)) {
                    it.remove();
                }
            }
            recentApps.add(0, new GameModel(appId, System.currentTimeMillis()));
            while (recentApps.size() > MAX_RECENT) {
                recentApps.remove(MAX_RECENT);
            }
        }
        ILetoContainer container = new ILetoContainer() {
        };
        for (ILetoLifecycleListener l : lifecycleListeners) {
            l.onLetoAppLaunched(container, appId);
            l.onLetoAppLoaded(container, appId);
            l.onLetoAppShown(container, appId);
        }
    }

    /** Most recent first. */
    public List<GameModel> getRecentApps(Context context) {
        synchronized (recentApps) {
            return new ArrayList<>(recentApps);
        }
    }
}
