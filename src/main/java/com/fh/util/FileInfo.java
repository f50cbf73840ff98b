package com.fh.util;

import android.media.MediaMetadataRetriever;

/**
 * A photo or video on the phone, as the albums list it, with its selection flags.
 */
public class FileInfo {
    private String name;
    private String path;
    private boolean isVideo;
    /** Digits-only timestamp (TimeFormater), so it sorts as a number. */
    private String createTime;
    /** Video length in milliseconds, read on first use; -1 until then. */
    private long duration = -1;
    public boolean isSelected;
    public boolean isLastSelected;

    /**
     * size, source (1 = on the phone) and state are given by the callers and not read back.
     */
    public FileInfo(String name, String path, boolean isVideo, long size, String createTime,
                    int source, boolean isSelected, int state) {
        this.name = name;
        this.path = path;
        this.isVideo = isVideo;
        this.createTime = createTime;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIsLastSelected(boolean lastSelected) {
        isLastSelected = lastSelected;
    }

    /** The video's length in milliseconds (0 for a photo or an unreadable file). */
    public long getDuration() {
        if (duration < 0) {
            duration = 0;
            if (isVideo) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (ms != null) {
                        duration = Long.parseLong(ms);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return duration;
    }
}
