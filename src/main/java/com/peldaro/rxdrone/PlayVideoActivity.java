package com.peldaro.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays a local video file, given by the "video_url" extra, with a back view that closes it.
 */
public class PlayVideoActivity extends Activity {

    private static final String KEY_VIDEO_URL = "video_url";

    private VideoView video_view;

    /**
     * Opens the player on path. The position (index in record_list) is not used by the player.
     */
    public static void start(Activity activity, String path, int position) {
        Intent intent = new Intent(activity, PlayVideoActivity.class);
        intent.putExtra(KEY_VIDEO_URL, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        String path = getIntent().getStringExtra(KEY_VIDEO_URL);
        Log.i("rxffmpeg", "play " + path);
        video_view = (VideoView) findViewById(R.id.video_view);
        video_view.setVideoPath(path);
        video_view.start();
        findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
