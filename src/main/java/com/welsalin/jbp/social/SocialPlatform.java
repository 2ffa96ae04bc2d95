/*
 * Base class and factory for social login and share platforms. create builds the subclass, stores
 * it in a shared static field, then sets the activity, calls init and sets the type, in that
 * order. Callers then use login, share and the intent and result hooks, and finish with release.
 */
package com.welsalin.jbp.social;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.welsalin.jbp.social.weixin.WxPlatform;
import com.tallenix.tools.Logger;

public abstract class SocialPlatform {


    /**
     * Holds the platform built by the latest create call; each call replaces it.
     */
    private static SocialPlatform instance;

    protected int platformType;

    protected Activity activity;

    /**
     * Types 1 and 2 replace the shared static instance with a new WxPlatform. This app builds in
     * no platform of types 3, 4 and 5, so they throw IllegalArgumentException, as any other value
     * does.
     */
    public static SocialPlatform create(Activity activity,int type) {

        if (type == 1 || type == 2) {
            instance = new WxPlatform();
        }else{
            throw new IllegalArgumentException("not found platform");
        }

        SocialPlatform client = instance;
        // The activity must be set before init, because WxPlatform.init passes it to the SDK
        // factory; the type is set only afterwards, so init cannot read it.
        client.setActivity(activity);
        client.init();
        client.setPlatformType(type);
        return client;
    }


    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    private static Logger logger = Logger.forTag(SocialPlatform.class.getSimpleName());


    public abstract void init();


    /**
     * Defaults to true; WxPlatform overrides it to ask the SDK whether the app is installed.
     */
    public boolean isAvailable() {
        return true;
    }


    public void handleIntent(Intent intent) {

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public abstract void login(@NonNull SocialListener listener);


    public void share(int type,SocialShareParams params, SocialListener listener) {

    }


    public abstract void release();
}
