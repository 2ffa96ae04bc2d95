/*
 * Applies the stored UI configuration to the hosting activity's status bar. The title colour
 * becomes the status bar background, and the title-text-dark value sets the style of the status
 * bar text. Each setting is applied only when its value is present, and nothing happens when no
 * configuration is stored.
 */
package com.welsalin.jbp.fragment;

import com.welsalin.jbp.entity.UiConfigData;
import com.welsalin.jbp.util.PrefsStore;
import com.tallenix.tools.Parsers;
import com.tallenix.widget.CustomStatusBar;

class StatusBarUpdateTask implements Runnable {
    final WebFragment fragment;
    StatusBarUpdateTask(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void run() {
        UiConfigData uiConfigData = PrefsStore.getUiConfig(fragment.context);
        if (uiConfigData != null) {
            if (uiConfigData.getTitleColor() != null) {
                int titleColor = Parsers.parseColorSafely(uiConfigData.getTitleColor());
                CustomStatusBar.setStatusBarBgColor(fragment.getActivity(), titleColor);
            }
            if (uiConfigData.getTitleTextDark() != null) {
                boolean isLightStatusBar = Parsers.parseBooleanSafely(uiConfigData.getTitleTextDark());
                CustomStatusBar.setStatusBarTextColor(fragment.getActivity(), isLightStatusBar);
            }
        }
    }
}
