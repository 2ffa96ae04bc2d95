/*
 * Receives WeChat OpenSDK results through the intent that starts the screen, turns each response
 * into an event for other code, then closes. onCreate and onNewIntent both hand the intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. Both callbacks call finish, so the screen
 * does not stay open after a result.
 */
package com.qmsw.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsalin.jbp.social.weixin.SociaWxMsg;
import com.welsalin.jbp.social.weixin.WxPlatform;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts this screen with its answer to a login or share. The answer goes to WxPlatform as
 * a SociaWxMsg on the default EventBus: type 1 login or 2 share when it succeeded (the command
 * type), 0 when the user cancelled, -1 on any other error; a login's code and state go with it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxPlatform.APP_ID, false);
        // When the SDK cannot handle the intent, no callback will arrive, so the screen finishes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SociaWxMsg msg = new SociaWxMsg();
        // On success the message takes the SDK's own response type as its type.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            msg.setType(resp.getType());
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            msg.setType(0);
        } else {
            msg.setType(-1);
        }
        // Only login responses carry a code and state; for a share they are left unset.
        if (resp instanceof SendAuth.Resp) {
            msg.setCode(((SendAuth.Resp) resp).code);
            msg.setState(((SendAuth.Resp) resp).state);
        }
        // Posted before finish so the result is out even though the screen closes right after.
        EventBus.getDefault().post(msg);
        finish();
    }
}
