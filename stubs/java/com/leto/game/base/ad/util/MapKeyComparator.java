/*
 * Stand-in for the game SDK's com.leto.game.base.ad.util.MapKeyComparator: orders play
 * checkpoints from the first to the last.
 */
package com.leto.game.base.ad.util;

import java.util.Comparator;

public class MapKeyComparator implements Comparator<Double> {
    @Override
    public int compare(Double a, Double b) {
        return Double.compare(a, b);
    }
}
