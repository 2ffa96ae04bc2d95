/*
 * Receives the reader SDK's callbacks for one reader activity. A login request shows a long toast
 * and closes the reader, while pay and auth-save requests are ignored. Progress updates reach the
 * reward manager only for the book the activity opened. Theme changes are saved to preferences
 * before the activity's theme is applied, so the saved mode is current when the theme updates.
 */
package com.welsalin.jbp.activity;

import android.widget.Toast;

import com.welsalin.jbp.util.PrefsStore;
import com.netease.readwap.IPayResultListener;
import com.netease.readwap.IReadWapCallback;
import com.netease.readwap.ISetSDKAuthListener;

class ReaderCallbackAdapter implements IReadWapCallback {

    final ReaderActivity activity;

    ReaderCallbackAdapter(ReaderActivity activity) {
        this.activity = activity;
    }

    //请登录
    @Override
    public void doLogin(ISetSDKAuthListener listener, String from) {
        Toast.makeText(activity.context, "请回到首页登录，再阅读", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public void doPay(String goodsKey, int resId, int isSC, IPayResultListener listener) {
    }

    @Override
    public void saveSDKAuth(String auth) {
    }

    //当前阅读位置变化回调
    @Override
    public void notifyCurrentBookProgress(String bookId, String bookName, double progress) {
        // Progress for another book, or with a null id, is dropped, and without a reward manager
        // nothing happens.
        if ((bookId != null) && (bookId.equals(activity.bookId))) {
            if(activity.rewardManager != null) {
                activity.rewardManager.updateProgress(bookName);
            }
        }
    }

    //切换阅读模式回调
    @Override
    public void notifyThemeChanged(boolean isNightMode) {
        //保存阅读模式
        PrefsStore.saveReaderTheme(activity.context, isNightMode);

        //更新界面主题
        ReaderActivity.callApplyTheme(activity, isNightMode);
    }
}
