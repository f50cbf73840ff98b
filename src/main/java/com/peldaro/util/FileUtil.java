package com.peldaro.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files of the albums and their entries in the MediaStore.
 */
public class FileUtil {

    /** Deletes the file at path; true when it existed and is gone. */
    public static boolean deleteFileWithPath(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Removes the MediaStore entry (video or image) of the file at path. A MediaStore that has no
     * entry for it, or won't let this app remove it, may throw SecurityException: then there is
     * nothing to remove.
     */
    public static void deleteVideoInAlbum(Context context, String path, boolean isVideo) {
        Uri table = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * A content URI to share file: its MediaStore URI when the MediaStore knows it, else
     * providerUri (the FileProvider's URI).
     */
    public static Uri getMediaStoreUri(Context context, Uri providerUri, File file) {
        Uri[] tables = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            if (cursor == null) {
                continue;
            }
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return providerUri;
    }

    /** Asks the media scanner to add or refresh file, of the given MIME type. */
    public static void notifyUpdate(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }
}
