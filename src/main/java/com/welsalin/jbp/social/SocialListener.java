/*
 * Receives the outcome of a login or share: success data, a cancel, or an error text.
 */
package com.welsalin.jbp.social;

public interface SocialListener {

    public void onSuccess(SocialBaseData data);

    public void onCancel();

    public void onError(String error);
}
