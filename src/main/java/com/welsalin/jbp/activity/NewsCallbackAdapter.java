/*
 * Forwards each title reported by a news fragment to the news activity's title text; it holds no
 * state besides that activity.
 */
package com.welsalin.jbp.activity;

import com.welsalin.jbp.fragment.NewsFragment;

class NewsCallbackAdapter implements NewsFragment.TitleListener {

    final NewsActivity activity;

    NewsCallbackAdapter(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTitleChanged(String newsTitle) {
        activity.setTitleText(newsTitle);
    }
}
