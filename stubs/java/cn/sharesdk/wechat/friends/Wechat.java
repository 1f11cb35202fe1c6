package cn.sharesdk.wechat.friends;

/**
 * Plain stand-in for the sharing service's WeChat friends platform.
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
