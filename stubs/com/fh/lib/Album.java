package com.fh.lib;

import android.widget.ImageView;

import java.util.Date;

/**
 * Stand-in for the FH camera SDK's Album: one photo or video file of the album, with its selection
 * mark and the view that shows it.
 */
public class Album {
    public boolean selected;
    public ImageView image_view;
    private String path;
    private long size;
    private Date date;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** True when the file is a photo. */
    public boolean getImage() {
        return path != null && path.toLowerCase().endsWith(".jpg");
    }
}
