/*
 * Wraps the mini-game SDK as a lazily created singleton on the application context. Initialization
 * only happens when phone-state and storage permissions are both granted. Listener registration is
 * skipped until the SDK instance exists, and then happens once. The reward listener calls back
 * into reportAdReward, which sends the stored game info with the ad id to the server. The
 * lifecycle listener shares the package-private session and context fields.
 */
package com.welsalin.jbp.task;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.net.GameApi;
import com.welsalin.jbp.reward.GameRewardManager;
import com.welsalin.jbp.util.PermissionRequester;
import com.welsalin.jbp.util.PrefsStore;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoEvents;
import com.vallavan.lib.leto.MgcAccountManager;
import com.leto.game.base.bean.GameModel;
import com.tallenix.tools.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetoManager {
    private static Logger logger = Logger.forTag(LetoManager.class.getSimpleName());
    private static LetoManager instance;

    /**
     * These flags make each registration happen once per process, however often the register
     * methods are called.
     */
    private boolean rewardListenerRegistered;
    private boolean lifecycleRegistered;
    /**
     * Stays false if permissions were missing or Leto.init reported failure.
     */
    private boolean initialized;
    Context context;
    GameRewardManager session;


    private LetoManager(Context context) {
        this.context = context;
    }


    public void initSdk() {
        // Without both permissions init is skipped silently and isInitialized keeps returning
        // false, so the caller has to call this again after the permissions are granted.
        if (PermissionRequester.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                && PermissionRequester.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initialized = Leto.init(context);
        }
    }


    public boolean isInitialized() {
        return initialized;
    }


    public void registerRewardListener() {
        // A null SDK returns without setting the flag, so a later call after init can still
        // register.
        if (Leto.getInstance() == null) {
            return;
        }
        if (rewardListenerRegistered) {
            return;
        }
        Leto.getInstance().setLetoAdRewardListener(new LetoRewardListener(this));
        rewardListenerRegistered = true;
    }


    public void registerLifecycleListener() {
        if (Leto.getInstance() == null) {
            return;
        }
        if (lifecycleRegistered) {
            return;
        }
        LetoEvents.addLetoLifecycleListener(new LetoLifecycleListener(this));
        lifecycleRegistered = true;
    }


    /**
     * Parse errors in the stored JSON are thrown to the caller; LetoRewardListener catches them.
     */
    public void reportAdReward(String adId, String rewardType) throws Exception {
        String miniGame = PrefsStore.getMiniGame(context);
        // With no stored game info nothing is reported.
        if (TextUtils.isEmpty(miniGame)) {
            return;
        }

        Map<String, Object> gameInfo = JSON.parseObject(miniGame, Map.class);
        Map<String, String> params = new HashMap<>();
        // Every value is turned into a string and null values are dropped, e.g.
        // {"gameId":12,"name":null} becomes {"gameId":"12"}.
        for (Map.Entry<String, Object> e : gameInfo.entrySet()) {
            if (e.getValue() != null) {
                params.put(e.getKey(), e.getValue().toString());
            }
        }

        GameApi.reportAd(-1, adId, rewardType, params, new RewardResultCallback(this));
    }


    public static LetoManager getInstance() {
        if (instance == null) {
            instance = new LetoManager(MainApplication.getContext());
        }
        return instance;
    }


    public void jumpMiniGame(Context context, String appId) {
        if (Leto.getInstance() == null) {
            return;
        }
        Leto.getInstance().jumpMiniGameWithAppId(context, appId);
    }


    /**
     * Returns null when the SDK is absent, when the SDK returns no list, or when fetching or
     * serializing throws; otherwise returns the list serialized as a JSON array.
     */
    public String getRecentAppsJson() {
        if (Leto.getInstance() == null) {
            return null;
        }
        try {
            List<GameModel> recentApps = Leto.getInstance().getRecentApps(context);
            if (recentApps != null) {
                return JSON.toJSONString(recentApps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public void syncAccount(String account, String token) {
        MgcAccountManager.syncAccount(context, account, null, true, null);
    }


    public void initWithAppId(String appId, String appKey) {
        // Uses the same permission gate as initSdk and overwrites initialized with this call's
        // result.
        if (PermissionRequester.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                && PermissionRequester.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initialized = Leto.init(context, appId, "", null, "");
        }
    }
}
