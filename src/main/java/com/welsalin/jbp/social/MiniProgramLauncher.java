/*
 * Sends a mini-program launch request through the WeChat SDK. It creates an API object for this
 * app's WeChat app id, stops with a toast when WeChat is absent, and otherwise fills and sends the
 * request.
 */
package com.welsalin.jbp.social;

import android.content.Context;
import android.widget.Toast;

import com.qmsw.app.R;
import com.tallenix.tools.Parsers;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsalin.jbp.social.weixin.WxPlatform;

public class MiniProgramLauncher {
    /**
     * Opens a WeChat mini program: appId is its original id (gh_...), path the page to open,
     * miniType 0 release, 1 test or 2 preview. Without WeChat the user is told to install it.
     */
    public static void launch(Context context, String appId, String path, String miniType) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WxPlatform.APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, R.string.please_install_weixin, Toast.LENGTH_SHORT).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        // The text is parsed to a long and cast to int; for example "1" asks for the test build.
        req.miniprogramType = (int) Parsers.parseLongSafely(miniType);
        api.sendReq(req);
    }
}
