/*
 * Scans local storage for media files on a background thread, fills the lists held by
 * MainApplication and broadcasts when a scan completes. onHandleIntent reads an int command from
 * the EXTRA_CMD extra and starts a new thread for it. Scans hold the ScanLocationService class
 * lock, so two scans started here never interleave on All_list, snapshot_list and record_list.
 * getData queries the file list, splits it into snapshot_list and record_list, sorts both with
 * FileComparator and then empties All_list. saveToSDCard copies a raw resource into SD_MUSIC_PATH.
 */
package com.peldaro.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.fh.util.IConstant;
import com.jieli.lib.stream.util.Dbug;
import com.peldaro.rxdrone.MainApplication;
import com.peldaro.util.MusicControlUtils;
import com.peldaro.util.ObjectUtils;
import com.peldaro.util.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanLocationService extends IntentService implements IConstant {
    public final String TAG = ScanLocationService.class.getSimpleName();

    /**
     * Intent extra key holding one of the four APP_* command codes below; an intent without it
     * reads as -1 and takes the default branch.
     */
    public static final String EXTRA_CMD = "cmd";
    public static final int APP_GETDATA = 2000;
    public static final int APP_COPYDATA = 2001;
    public static final int APP_COPYDATA_AND_GETDATA = 2002;
    public static final int APP_GETMUSICDATA = 2003;
    /**
     * Create a new instance of the ScanLocationService.
     */
    public ScanLocationService() {
        super("ScanLocationService");
    }

    /**
     * getData scans only when both of these are granted; below Android 6.0 PermissionUtil reports
     * them as granted without checking.
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHandleIntent(Intent intent) {
        int command = intent.getIntExtra(EXTRA_CMD, -1);
        switch (command) {
            case APP_GETDATA:
                // Each command runs on its own new thread, so onHandleIntent returns at once and
                // work from successive intents can overlap; only the getData calls are serialised
                // by the class lock.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Locks on the class rather than the instance, so getData calls from
                        // different threads or service instances wait for each other instead of
                        // clearing the shared lists mid-scan.
                        synchronized (ScanLocationService.class) {
                            getData();
                        }
                    }
                }).start();
                break;
            case APP_COPYDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initMp3();
                    }
                }).start();
                break;
            // Runs the work of APP_COPYDATA, then that of APP_GETDATA.
            case APP_COPYDATA_AND_GETDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initMp3();
                        synchronized (ScanLocationService.class) {
                            getData();
                        }
                    }
                }).start();
                break;
            case APP_GETMUSICDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getMusicData();
                    }
                }).start();
                break;
            default:
                // Unknown or missing command: the service stops itself without starting any
                // thread.
                stopSelf();
                break;
        }
    }

    /**
     * Only logs, so APP_COPYDATA does nothing else and APP_COPYDATA_AND_GETDATA goes straight on
     * to the scan.
     */
    public void initMp3() {
        Log.i(TAG, "initMp3: ");
    }

    /**
     * Copies raw resource rawResId to SD_MUSIC_PATH/fileName only when that file does not exist yet,
     * so an existing file is never overwritten. The whole resource is buffered in memory before
     * writing. Any exception is printed and swallowed; a file left partly written is deleted, so
     * the next call writes it again. Both streams are closed in every case.
     */
    public void saveToSDCard(Context context, int rawResId, String fileName) {
        // Read chunk of 10 bytes: a 25-byte resource is read as 10, 10 and 5 bytes into outStream,
        // then written to the file in one call.
        byte[] buffer = new byte[10];
        int len;
        FileOutputStream fileOutputStream = null;
        File musicFile = new File(SD_MUSIC_PATH + File.separator + fileName);
        // open file
        try (InputStream inStream = context.getResources().openRawResource(rawResId)) {
            // create file dir
            File musicDir = new File(SD_MUSIC_PATH);
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
            // Checks only that the target name exists, so a file already there is kept whatever it
            // holds.
            if (!musicFile.exists()) {
                fileOutputStream = new FileOutputStream(musicDir + "/" + fileName);
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                byte[] bs = outStream.toByteArray();
                fileOutputStream.write(bs);
                outStream.close();
                inStream.close();

                fileOutputStream.flush();
                // close output stream
                fileOutputStream.close();
                // Cleared after a complete write so the catch block, which deletes only when this
                // is non-null, keeps the finished file even if closing the input stream afterwards
                // throws.
                fileOutputStream = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
                musicFile.delete();
            }
        }
    }

    /**
     * Empty body, so the APP_GETMUSICDATA thread ends at once.
     */
    public void getMusicData() {
    }

    public void getData() {
        Dbug.e("rxffmpeg", "getData-getData");
        long sTime = System.currentTimeMillis();
        // Cleared before the permission check, so without storage permission all three lists stay
        // empty and no broadcast is sent.
        MainApplication.getInstance().All_list.clear();
        MainApplication.getInstance().snapshot_list.clear();
        MainApplication.getInstance().record_list.clear();
        if (PermissionUtil.hasSelfPermission(this, PERMISSIONS_STORAGE)) {
            long eTime = 0;
            // The result of AppUtils.cameraIsexit picks the query: when true, the path built by
            // splicingFilePath from "DCIM" is searched with "Camera"; otherwise
            // AppUtils.getRootPath is searched with "DCIM".
            if (AppUtils.cameraIsexit()) {
                String path = AppUtils.splicingFilePath("DCIM", null, null, null);
                MainApplication.getInstance().All_list = AppUtils.queryAllLocalFileList(path, "Camera");
                eTime = System.currentTimeMillis();
                long elapsed = eTime - sTime;
                Dbug.e("albumtest", "程序运行时间1： " + elapsed + "ms" + " - " + MainApplication.getInstance().All_list.size());
            } else {
                MainApplication.getInstance().All_list = AppUtils.queryAllLocalFileList(AppUtils.getRootPath(), "DCIM");
                eTime = System.currentTimeMillis();
                long elapsed = eTime - sTime;
                Dbug.e("albumtest", "程序运行时间2： " + elapsed + "ms");
            }
            // A null query result skips the split, the sort and the broadcast, leaving
            // snapshot_list and record_list empty.
            if (MainApplication.getInstance().All_list != null) {
                // selectTypeList filters All_list by a type code: 1 fills snapshot_list and 2
                // fills record_list.
                MainApplication.getInstance().snapshot_list = AppUtils.selectTypeList(MainApplication.getInstance().All_list, 1);
                eTime = System.currentTimeMillis();
                long elapsed = eTime - sTime;
                Dbug.e("albumtest", "程序运行时间3： " + elapsed + "ms" + " - " + MainApplication.getInstance().snapshot_list.size());
                MainApplication.getInstance().record_list = AppUtils.selectTypeList(MainApplication.getInstance().All_list, 2);
                eTime = System.currentTimeMillis();
                elapsed = eTime - sTime;
                Dbug.e("albumtest", "程序运行时间4： " + elapsed + "ms" + " - " + MainApplication.getInstance().record_list.size());
                // Both lists are sorted before the scan broadcast below, so receivers that read
                // them see the final order.
                Collections.sort(MainApplication.getInstance().snapshot_list, new FileComparator());
                Collections.sort(MainApplication.getInstance().record_list, new FileComparator());
                //通知数据加载成功
                MusicControlUtils.getInstance().sedScanMsg(this);
                eTime = System.currentTimeMillis();
                elapsed = eTime - sTime;
                Dbug.e("albumtest", "程序运行时间5： " + elapsed + "ms");
            }
        }
        // Only snapshot_list and record_list keep the results; All_list is emptied after the
        // split, and a null query result is replaced by an empty list for the next scan's clear.
        if (MainApplication.getInstance().All_list == null) {
            MainApplication.getInstance().All_list = new ArrayList<FileInfo>();
        } else if (!MainApplication.getInstance().All_list.isEmpty()) {
            MainApplication.getInstance().All_list.clear();
        }
    }

    // Newest first, then by name
    class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo lFileInfo, FileInfo rFileInfo) {
            long createTime1 = ObjectUtils.convertTolong(lFileInfo.getCreateTime(), 0);
            long createTime2 = ObjectUtils.convertTolong(rFileInfo.getCreateTime(), 0);
            // Arguments are swapped to sort descending: a left time of 200 and a right time of 100
            // give Long.compare(100, 200) = -1, so the newer left file comes first.
            int result = Long.compare(createTime2, createTime1);
            // Equal times fall back to a case-insensitive name order, so "a.jpg" sorts before
            // "B.jpg".
            if (result == 0)
                result = lFileInfo.getName().compareToIgnoreCase(rFileInfo.getName());
            return result;
        }
    }
}
