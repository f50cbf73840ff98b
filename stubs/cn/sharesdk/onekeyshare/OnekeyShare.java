/*
 * Collects share parameters in insertion order and hidden platform names; show only logs them,
 * where ShareSDK's OnekeyShare opens a share menu.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ShareSDK's OnekeyShare: collects what to share; show() only logs it.
 */
public class OnekeyShare {
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<String> hiddenPlatforms = new ArrayList<String>();

    public void disableSSOWhenAuthorize() {
        params.put("sso", "off");
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setFilePath(String filePath) {
        params.put("filePath", filePath);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share " + params + " hidden " + hiddenPlatforms);
    }
}
