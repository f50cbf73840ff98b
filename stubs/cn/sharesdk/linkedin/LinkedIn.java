package cn.sharesdk.linkedin;

/**
 * Stand-in for ShareSDK's LinkedIn platform: only its name.
 */
public class LinkedIn {
    public static final String NAME = "LinkedIn";
}
