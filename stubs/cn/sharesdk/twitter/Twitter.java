package cn.sharesdk.twitter;

/**
 * Stand-in for ShareSDK's Twitter platform: only its name.
 */
public class Twitter {
    public static final String NAME = "Twitter";
}
