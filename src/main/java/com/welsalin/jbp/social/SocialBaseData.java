package com.welsalin.jbp.social;

/**
 * What a platform hands to SocialListener.onSuccess; each platform's answer extends it
 * (WeChat's is SociaWxMsg).
 */
public class SocialBaseData {
}
