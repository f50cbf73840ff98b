/*
 * Checks ScanLocationService's media scan under Robolectric: each test writes small files into
 * DCIM/Camera on external storage, starts the service with a command extra and waits until the
 * success broadcast flips a flag. The asserts then read the photo and video lists that
 * MainApplication holds.
 */
package com.peldaro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.fh.util.FileInfo;
import com.peldaro.rxdrone.MainApplication;
import com.peldaro.rxdrone.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.peldaro.rxdrone.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The media scan at start: ScanLocationService with cmd 2000 fills the app's photo and video lists. */
@RunWith(RobolectricTestRunner.class)
public class ScanLocationServiceTest {
    /**
     * Set by the SCAN_SUCCESS broadcast and polled through TestEnv.await; JUnit makes a new
     * instance per test, so it starts false each time.
     */
    private final AtomicBoolean scanned = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("HomeNet", 1L << 32);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanned.set(true);
            }
        }, new IntentFilter("com.RxDrone.SCAN_SUCCESS_BROADCAST"));
    }

    @Test
    public void scanListsCameraPhotosAndVideosNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        // B.jpg and a.jpg share one time and the expected list puts a.jpg first, so the tie order
        // is pinned too; notes.txt is the newest file yet appears in neither list.
        media("B.jpg", now - 7200_000);
        media("a.jpg", now - 7200_000);
        media("JPG_new.jpg", now - 60_000);
        media("REC_1.mp4", now - 3600_000);
        media("notes.txt", now);

        scan();
        assertEquals("[JPG_new.jpg, a.jpg, B.jpg]", names(MainApplication.getInstance().snapshot_list));
        assertEquals("[REC_1.mp4]", names(MainApplication.getInstance().record_list));
    }

    @Test
    public void scanWithoutMediaGivesEmptyListsAndStillReports() throws Exception {
        // No files are written, yet scan only returns once the success broadcast has arrived.
        scan();
        assertTrue(MainApplication.getInstance().snapshot_list.isEmpty());
        assertTrue(MainApplication.getInstance().record_list.isEmpty());
    }

    @Test
    public void copyAndScanCommandAlsoScans() throws Exception {
        media("JPG_1.jpg", System.currentTimeMillis());
        scan(ScanLocationService.APP_COPYDATA_AND_GETDATA);
        assertEquals("[JPG_1.jpg]", names(MainApplication.getInstance().snapshot_list));
    }

    private void scan() throws Exception {
        scan(ScanLocationService.APP_GETDATA);
    }

    private void scan(int cmd) throws Exception {
        app().startService(new Intent(app(), ScanLocationService.class)
                .putExtra(ScanLocationService.EXTRA_CMD, cmd));
        TestEnv.await(scanned::get);
    }

    private static void media(String name, long lastModified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists; that result is ignored, so repeated
        // calls are fine.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The time is set after the stream has closed, since writing would move it again.
        file.setLastModified(lastModified);
    }

    private static String names(List<FileInfo> list) {
        List<String> names = new ArrayList<String>();
        for (FileInfo info : list) {
            names.add(info.getName());
        }
        // List.toString gives the bracketed, comma-separated form that the asserts compare
        // against.
        return names.toString();
    }
}
