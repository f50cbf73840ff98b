package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Stand-in for FFmpegMediaMetadataRetriever: hands on to Android's MediaMetadataRetriever, since
 * the library's native code loads only on Android.
 */
public class FFmpegMediaMetadataRetriever {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /** Throws IllegalArgumentException when the file can't be read. */
    public void setDataSource(String path) {
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
