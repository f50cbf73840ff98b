package com.fh.util;

import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths under external storage, the local media listing of the albums, and small helpers.
 */
public class AppUtils {
    /** Time of the last click that isFastDoubleClick let through; far in the past at first. */
    private static long lastClickTime = Long.MIN_VALUE / 2;

    /** The external storage root. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The root path followed by each non-null part, joined with "/". */
    public static String splicingFilePath(String first, String second, String third, String fourth) {
        StringBuilder path = new StringBuilder(getRootPath());
        for (String part : new String[]{first, second, third, fourth}) {
            if (part != null) {
                path.append(File.separator).append(part);
            }
        }
        return path.toString();
    }

    /** Whether DCIM/Camera exists on external storage. */
    public static boolean cameraIsexit() {
        return new File(getRootPath(), "DCIM/Camera").exists();
    }

    /** DCIM/Camera on external storage, where the app saves photos and videos; created. */
    public static String getCameraPath() {
        File dir = new File(getRootPath(), "DCIM/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** The folder of the FH camera's recordings, relative to the external storage root. */
    public static String getSettingPath() {
        return "/FHVideo/";
    }

    /** A new video file name: REC_yyyyMMddHHmmss.mp4. */
    public static String getRecordMp4Name() {
        return IConstants.REC_PREFIX + "_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".mp4";
    }

    /** True when the previous accepted click was less than ms ago; otherwise remembers this one. */
    public static boolean isFastDoubleClick(int ms) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < ms) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** The MIME type for a file name's extension; any type when it is unknown. */
    public static String getFileType(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".avi")) {
            return "video/x-msvideo";
        } else if (name.endsWith(".mov")) {
            return "video/quicktime";
        }
        return "*/*";
    }

    /** A create time from TimeFormater as "yyyy-MM-dd HH:mm:ss"; other text is returned as is. */
    public static String formatDate(String createTime) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(createTime));
        } catch (ParseException e) {
            return createTime;
        }
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * The JPG photos and MP4/AVI videos in dir/subDir and its folders (hidden folders skipped),
     * each with its modification time as create time. Empty when there are none.
     */
    public static List<FileInfo> queryAllLocalFileList(String dir, String subDir) {
        List<FileInfo> list = new ArrayList<FileInfo>();
        addMedia(new File(dir, subDir), list);
        return list;
    }

    private static void addMedia(File dir, List<FileInfo> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    addMedia(file, list);
                }
                continue;
            }
            String lower = name.toLowerCase(Locale.US);
            boolean isVideo = lower.endsWith(".mp4") || lower.endsWith(".avi");
            if (isVideo || lower.endsWith(".jpg")) {
                list.add(new FileInfo(name, file.getPath(), isVideo, file.length(),
                        TimeFormater.formatYMD_HMS(file.lastModified()), 1, false, 1));
            }
        }
    }

    /** The photos (type 1, IConstants.FILE_IS_PIC) or the videos (type 2, FILE_IS_VIDEO) of list. */
    public static List<FileInfo> selectTypeList(List<FileInfo> list, int type) {
        List<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo info : list) {
            if (info.isVideo() == (type == IConstants.FILE_IS_VIDEO)) {
                result.add(info);
            }
        }
        return result;
    }
}
