/*
 * Stand-in for the NetEase JS bridge library (com.netease.jsbridge), which no registry serves:
 * a small working bridge written for this project.
 */
package com.netease.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A WebView whose page sends messages to native handlers registered by name
 * (window.NEJSBridge.callHandler(name, data, callback)); each handler's answer goes back to that
 * page callback, and callHandler sends a message to the page's handler of that name.
 */
public class BridgeWebView extends WebView {
    /** The object that the page's script calls. */
    public static final String NATIVE_INTERFACE = "NEJSBridgeNative";

    private static final String PAGE_BRIDGE = "window.NEJSBridge=window.NEJSBridge||(function(){"
            + "var cbs={},seq=0,hs={};return{"
            + "callHandler:function(n,d,cb){var id='cb_'+(++seq);if(cb)cbs[id]=cb;"
            + NATIVE_INTERFACE + ".send(n,typeof d==='string'?d:JSON.stringify(d),id);},"
            + "registerHandler:function(n,h){hs[n]=h;},"
            + "_onResponse:function(id,d){var cb=cbs[id];delete cbs[id];if(cb)cb(d);},"
            + "_onMessage:function(n,d){if(hs[n])hs[n](d);}};})();";

    private final Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_INTERFACE);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setBridgeClient(BridgeWebViewClient client) {
        setWebViewClient(client);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Sends data to the page's handler registered under name. */
    public void callHandler(String name, String data) {
        evaluate("window.NEJSBridge&&NEJSBridge._onMessage(" + JSONObject.quote(name) + ","
                + quote(data) + ")");
    }

    void injectPageBridge() {
        evaluate(PAGE_BRIDGE);
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private static String quote(String data) {
        return data == null ? "null" : JSONObject.quote(data);
    }

    /** Called by the page's script, off the main thread; the handler runs on the main thread. */
    public class NativeSide {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            final BridgeHandler handler = handlers.get(name);
            if (handler == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.handle(data, new ResponseCallback() {
                        @Override
                        public void respond(String answer) {
                            evaluate("window.NEJSBridge&&NEJSBridge._onResponse("
                                    + JSONObject.quote(callbackId) + "," + quote(answer) + ")");
                        }
                    });
                }
            });
        }
    }
}
