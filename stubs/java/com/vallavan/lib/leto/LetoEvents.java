/*
 * Stand-in for the Leto engine's event hub (com.vallavan.lib.leto.LetoEvents). Lifecycle listeners
 * belong to the started engine; the stand-in asks for no real-name check, so no ID card listener
 * is ever set.
 */
package com.vallavan.lib.leto;

import com.vallavan.lib.leto.listener.ILetoLifecycleListener;
import com.vallavan.lib.leto.listener.IResetIDCardListener;

public class LetoEvents {

    public static void addLetoLifecycleListener(ILetoLifecycleListener listener) {
        Leto leto = Leto.getInstance();
        if (leto != null) {
            leto.lifecycleListeners.add(listener);
        }
    }

    public static IResetIDCardListener getResetIDCardListener() {
        return null;
    }
}
