/*
 * Social platform built on the WeChat OpenSDK. init creates and registers the SDK client and
 * subscribes this object to the default EventBus. login and shareMessage send requests and store
 * their listener in one shared callback field, and SociaWxMsg events arriving on the bus go to
 * whichever listener was stored last. release undoes both registrations.
 */
package com.welsalin.jbp.social.weixin;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.welsalin.jbp.social.SocialListener;
import com.welsalin.jbp.social.SocialPlatform;
import com.welsalin.jbp.social.SocialShareParams;
import com.welsalin.jbp.task.DownloadQueue;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tallenix.tools.BitmapUtils;
import com.tallenix.tools.CacheDirs;
import com.tallenix.tools.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WxPlatform extends SocialPlatform {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static Logger LOG = Logger.forTag(WxPlatform.class.getSimpleName());
    private IWXAPI api;

    /**
     * Listener of the latest login or shareMessage call; onResponseEvent reports to it.
     */
    private SocialListener callback;

    public WxPlatform() {

    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        if(api!=null){
            api.unregisterApp();
        }

    }

    @Override
    public void init() {
        // 通过WXAPIFactory工厂获取IWXApI的示例

        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean isAvailable() {

        // Needs init to have run, which create ensures, since api is set there.
        return api.isWXAppInstalled();
    }

    /**
     * Runs on the main thread. Both SDK command types count as success and pass the SociaWxMsg on;
     * 0 means cancel and -1 an error with the text "null". Any other type is dropped without a
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseEvent(SociaWxMsg msg) {

        switch (msg.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
               this.callback.onSuccess(msg);
                break;
            case 0:
                this.callback.onCancel();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                this.callback.onSuccess(msg);
                break;
            case -1:
                this.callback.onError("null");
                break;
        }
    }

    @Override
    public void login(@NonNull SocialListener listener) {
        this.callback = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the prefix followed by the current time in milliseconds, so each login
        // sends a new value.
        req.state = "jbp_auth" + System.currentTimeMillis();
        api.sendReq(req);


    }

    @Override
    public void share(int type, SocialShareParams params, SocialListener listener) {

        // The params' mediaType, not the type argument, picks the path: image shares send the
        // given bitmap at once, while web pages may first download their thumbnail. The type
        // argument travels on as the scene.
        if(params.getMediaType() == SendMessageToWX.Req.WXSceneTimeline){
            shareMessage(params.getBitmap(),type,params,listener);
        }else{
            String imageUrl = params.getImageUrl();
            if (imageUrl == null) {
                shareMessage(null, type, params, listener);
                return;
            }

            // The image is downloaded into a fresh cache file, and WxImageCallback calls
            // shareMessage after decoding it; this method returns before the request is sent.
            String filePath = CacheDirs.createThumbFile(activity).getAbsolutePath();
            DownloadQueue queue = new DownloadQueue();
            queue.enqueue(imageUrl,filePath);
            queue.start(new WxImageCallback(this,filePath,type,params,listener));
        }

    }


    /**
     * Builds and sends one message. Scene 1 goes to the chat session and any other value to the
     * timeline.
     */
    public void shareMessage(Bitmap bitmap, int scene, SocialShareParams params, SocialListener listener) {
        this.callback = listener;
        WXMediaMessage message = new WXMediaMessage();
        if (params.getMediaType() == SendMessageToWX.Req.WXSceneTimeline) {
            WXImageObject imageObject = new WXImageObject(bitmap);
            message.mediaObject = imageObject;

        } else {
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = params.getUrl();
            message.mediaObject = webPage;
            if(scene != 1){
                message.title = params.getTitle();
                message.description =params.getDescription();
            }else{
                // In scene 1 the title takes in the description: title "News" and description
                // "Today" give "[News] Today".
                message.title= "["+params.getTitle()+"] "+params.getDescription();
                message.description =params.getDescription();
            }

        }

        if (bitmap != null) {
            // Squeezed to exactly 150 by 150 pixels, ignoring the aspect ratio, then compressed by
            // BitmapUtils; the scaled copy is recycled once its bytes are taken.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            byte[] data = BitmapUtils.compressBitmap(thumb, 32);
            message.thumbData = data;
            thumb.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("media");
        req.message = message;
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // Gives the type followed by the current milliseconds, such as "media" plus that number,
        // or the number alone for a null type.
        return (type == null) ? Long.toString(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
