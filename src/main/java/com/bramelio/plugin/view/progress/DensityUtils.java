/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 10dp at density 2.75 gives
 * 28. Only this package can use it.
 */
package com.bramelio.plugin.view.progress;

import android.content.Context;

final class DensityUtils {
    private DensityUtils() {}

    static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
