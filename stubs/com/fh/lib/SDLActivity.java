package com.fh.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the FH camera SDK's SDLActivity: the activity the SDK renders video into. Its content
 * root mLayout is where subclasses add their overlay; the stand-in draws no video.
 */
public class SDLActivity extends Activity {
    private static Context sContext;

    protected ViewGroup mLayout;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mLayout = new RelativeLayout(this);
        setContentView(mLayout);
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }
}
