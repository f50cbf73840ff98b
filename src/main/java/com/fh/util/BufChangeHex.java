/*
 * Writes a byte array to a file in one call, creating the folder first; I/O errors are printed and
 * reported as false rather than thrown.
 */
package com.fh.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes byte buffers to files.
 */
public class BufChangeHex {

    /** Writes data to dir/fileName, creating dir; true when the file was written. */
    public static boolean byte2File(byte[] data, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Declared outside the try so the finally block can close it after both a successful write
        // and a failed one.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
