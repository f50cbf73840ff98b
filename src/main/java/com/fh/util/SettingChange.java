/*
 * Switches the app language between English and Chinese by rewriting the locale in three places:
 * the wrapped context's resource configuration, the system resource configuration and the JVM
 * default Locale. setEnglish checks the current language and calls shiftLanguage only when it
 * differs, and updateConfiguration picks the API that sets the locale.
 */
package com.fh.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class SettingChange {
    ContextWrapper contextWrapper;
    public SettingChange(Context context){
        contextWrapper = new ContextWrapper(context);
    }
    public void updateConfiguration(Configuration conf, Locale locale){
        // API 17 and above use setLocale; older levels assign the public locale field.
        if (Build.VERSION.SDK_INT>= 17 )
            conf.setLocale(locale);
        else
        conf.locale = locale;
    }

    /**
     * 设置语言
     * mode==true：英语模式
     * mode==false：中文模式
     *
     * @param mode
     */
    public void setEnglish(boolean mode) {
        //切换语言
        Locale locale = contextWrapper.getResources().getConfiguration().locale;
        Locale localeEnglish = new Locale("en");
        Locale localeChinese = new Locale("zh");
        if (mode) {
            // Only the language is compared, so any English variant such as en_US counts as
            // already English and nothing changes.
            if (!(locale.equals(Locale.ENGLISH) || locale.getLanguage().equals("en"))) {
                shiftLanguage(localeEnglish);
                String language = contextWrapper.getResources().getConfiguration().locale.getLanguage();
                System.out.println("语言模式:" + language);
            }
        } else {
            if (!(locale.equals(Locale.SIMPLIFIED_CHINESE)||locale.getLanguage().equals("zh"))) {
                shiftLanguage(localeChinese);
                String language = contextWrapper.getResources().getConfiguration().locale.getLanguage();
                System.out.println("语言模式:" + language);
            }
        }

    }
    public void shiftLanguage(Locale locale) {
        // Both configurations are read first. Each is then given the locale and pushed back with
        // the base context's display metrics, and only after that is the default Locale set.
        Configuration config = contextWrapper.getBaseContext().getResources().getConfiguration();
        Configuration systemConf = Resources.getSystem().getConfiguration();
        updateConfiguration(config, locale);
        contextWrapper.getBaseContext().getResources().updateConfiguration(config, contextWrapper.getBaseContext().getResources().getDisplayMetrics());
        updateConfiguration(systemConf, locale);
        Resources.getSystem().updateConfiguration(systemConf, contextWrapper.getBaseContext().getResources().getDisplayMetrics());
        Locale.setDefault(locale);
    }

}
