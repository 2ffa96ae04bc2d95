/*
 * Stand-in for the game SDK's ad settings (com.leto.game.base.ad.LetoAd), which no registry
 * serves: the stand-in SDK never turns landing pages off.
 */
package com.leto.game.base.ad;

public class LetoAd {
    public static boolean isDisableLandingPage() {
        return false;
    }
}
