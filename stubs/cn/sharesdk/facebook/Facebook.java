package cn.sharesdk.facebook;

/**
 * Stand-in for ShareSDK's Facebook platform: only its name.
 */
public class Facebook {
    public static final String NAME = "Facebook";
}
