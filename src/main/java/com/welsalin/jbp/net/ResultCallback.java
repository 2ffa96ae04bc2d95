/*
 * Receives a request's outcome: result and message, or error code and message.
 */
package com.welsalin.jbp.net;

public interface ResultCallback<T> {

    void onSuccess(T result, String message);

    void onFailure(int errCode, String message);
}
