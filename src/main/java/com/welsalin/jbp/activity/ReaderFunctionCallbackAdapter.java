/*
 * Native-function handler for the reader SDK that leaves every call unhandled: onHandle neither
 * reads the id or parameter nor invokes the callback.
 */
package com.welsalin.jbp.activity;

import com.netease.readwap.IHandlerCallback;
import com.netease.readwap.IRegisterNativeFunctionCallback;

class ReaderFunctionCallbackAdapter implements IRegisterNativeFunctionCallback {

    final ReaderActivity activity;

    ReaderFunctionCallbackAdapter(ReaderActivity activity) {
        this.activity = activity;
    }

    //不处理原生方法调用
    @Override
    public void onHandle(String funcId, String param, final IHandlerCallback callback) {

    }
}
