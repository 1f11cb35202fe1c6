package cn.sharesdk.wechat.moments;

/**
 * Plain stand-in for the sharing service's WeChat moments platform.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
