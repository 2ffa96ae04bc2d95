/*
 * Stand-in for the game SDK's com.leto.game.base.listener.IGlideLoadListener: told when an image
 * that GlideUtil loads is ready.
 */
package com.leto.game.base.listener;

import android.graphics.drawable.Drawable;

public interface IGlideLoadListener {
    void onResourceReady(Drawable drawable);
}
