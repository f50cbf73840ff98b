/*
 * Plays a shutter sound once from a background AsyncTask; the player releases itself when playback
 * ends.
 */
package com.fh.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.peldaro.rxdrone.R;

/**
 * Plays the shutter sound (raw photo_m) once, off the UI thread.
 */
public class ShootSoundTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    public ShootSoundTask(Context context) {
        // Holds the application context so the task does not keep an activity alive while the
        // sound plays.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        MediaPlayer player = MediaPlayer.create(context, R.raw.photo_m);
        // create returns null when the sound cannot be prepared; then nothing plays.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
        return null;
    }
}
