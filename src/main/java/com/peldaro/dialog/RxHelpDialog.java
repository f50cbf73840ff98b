package com.peldaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.peldaro.rxdrone.R;

import java.util.Locale;

/**
 * How-to dialog of the start screen: shows the help picture for the current language and closes
 * on its close view.
 */
public class RxHelpDialog extends Dialog {

    public RxHelpDialog(Activity context) {
        super(context, R.style.Dialog);
        setTitle("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rx_help);
        ImageView help_image = (ImageView) findViewById(R.id.help_image);
        Locale locale = getContext().getResources().getConfiguration().locale;
        // The same choice as HelpActivity: every "zh" locale gets the Chinese picture.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.getLanguage().equals("zh")) {
            help_image.setImageResource(R.mipmap.help_ch_02);
        } else {
            help_image.setImageResource(R.mipmap.help_en_02);
        }
        findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
