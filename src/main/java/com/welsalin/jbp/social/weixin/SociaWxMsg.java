/*
 * Result of a WeChat request as handed to WxPlatform.onResponseEvent: type selects success, cancel
 * or error, and code and state carry the authorization reply.
 */
package com.welsalin.jbp.social.weixin;

import com.welsalin.jbp.social.SocialBaseData;

public class SociaWxMsg extends SocialBaseData {
    /**
     * Either an SDK command constant, or 0 or -1, which WxPlatform reads as cancel and error.
     */
    private int type;
    private String code;
    private String state;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SociaWxMsg{" +
                "type=" + type +
                ", code='" + code + '\'' +
                ", state='" + state + '\'' +
                '}';
    }

    public String getCode() {
        return code;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
