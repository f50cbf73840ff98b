package com.peldaro.rxdrone;

import android.app.Activity;

/**
 * Base activity type kept in MainApplication's activity stack (pushActivity/popActivity).
 */
public class BaseActivity extends Activity {
}
