/*
 * Robolectric tests that write four .jpg and two .mp4 files into DCIM/Camera, start MainActivity,
 * press its album button and drive the dialog it shows. The dialog's container stacks views, and
 * shown() treats the last child as the visible one. Tapping a grid cell pushes a pager on top;
 * deleting from the pager leaves the same grid object showing again. The video grid is reached
 * through btn_video.
 */
package com.peldaro.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fh.lib.Album;
import com.peldaro.rxdrone.MainActivity;
import com.peldaro.rxdrone.PlayVideoActivity;
import com.peldaro.rxdrone.R;
import com.peldaro.rxdrone.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RxAlbumDialog from the start screen's album button: grids, photo pager, video pager, delete. */
@RunWith(RobolectricTestRunner.class)
public class RxAlbumDialogTest {
    private File camera;
    private MainActivity main;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("HomeNet", 1L << 32);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (String name : new String[]{"JPG_1.jpg", "JPG_2.jpg", "JPG_3.jpg", "IMG_4.jpg", "REC_1.mp4", "REC_2.mp4"}) {
            try (FileOutputStream os = new FileOutputStream(new File(camera, name))) {
                // Every file, including the .mp4 ones, holds a tiny JPEG. The video test registers
                // its frame with ShadowMediaMetadataRetriever instead of relying on the file
                // contents.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.run(200);
        main.findViewById(R.id.albumBtn).performClick();
        TestEnv.run(200);
        // The dialog the album button opened.
        dialog = ShadowDialog.getLatestDialog();
    }

    /**
     * The top of the container's stack is the view the user currently sees.
     */
    private View shown() {
        return ((ViewGroup) dialog.findViewById(R.id.container)).getChildAt(
                ((ViewGroup) dialog.findViewById(R.id.container)).getChildCount() - 1);
    }

    private void tapCell(int position) throws Exception {
        GridView grid = (GridView) shown();
        // performItemClick needs a view, so a freshly built cell from the adapter serves; the
        // position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        TestEnv.run(100);
    }

    private static Album album(View grid, int position) {
        return (Album) ((GridView) grid).getAdapter().getItem(position);
    }

    @Test
    public void photoGridPagerCounterShareAndView() throws Exception {
        View grid = shown();
        // Of the four .jpg files only three are listed, and the entry read next carries the JPG_
        // prefix.
        assertEquals(3, ((GridView) grid).getAdapter().getCount());
        String path = album(grid, 1).getPath();
        assertTrue(new File(path).getName().startsWith("JPG_"));
        tapCell(1);
        TextView counter = (TextView) shown().findViewById(R.id.image_number);
        ViewPager pager = (ViewPager) shown().findViewById(R.id.snapshot_viewPager);
        // The counter is 1-based, so pager position 1 of 3 reads "2/3" and follows later page
        // changes.
        assertEquals("2/3", counter.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        pager.setCurrentItem(1);

        shown().findViewById(R.id.share_photo).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND. Its stream is a content
        // Uri ending in the photo's file name.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(new File(path).getName()));

        album(grid, 1).image_view.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().getPath().endsWith(new File(path).getName()));
    }

    @Test
    public void deleteInEitherPagerDeletesTheFileAndItsEntry() throws Exception {
        View photos = shown();
        String photo = album(photos, 1).getPath();
        tapCell(1);
        shown().findViewById(R.id.delete).performClick();
        TestEnv.run(100);
        assertFalse(new File(photo).exists());
        // After a delete the very same grid instance is back on top, now one entry shorter.
        assertSame(photos, shown());
        assertEquals(2, ((GridView) photos).getCount());

        dialog.findViewById(R.id.btn_video).performClick();
        View videos = shown();
        String video = album(videos, 0).getPath();
        tapCell(0);
        shown().findViewById(R.id.delete).performClick();
        TestEnv.run(100);
        assertFalse(new File(video).exists());
        assertSame(videos, shown());
        assertEquals(1, ((GridView) videos).getCount());
        // Besides the adapter count, the disk itself must now hold only one REC_ file.
        assertEquals(1, camera.list((d, n) -> n.startsWith("REC_")).length);
    }

    @Test
    public void videoPagerShowsFirstFrameOrDefaultAndTapPlays() throws Exception {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Only REC_1 gets a frame, at time 1, so REC_2 has to fall back to the camera_defaut
        // mipmap.
        ShadowMediaMetadataRetriever.addFrame(new File(camera, "REC_1.mp4").getPath(), 1, frame);
        dialog.findViewById(R.id.btn_video).performClick();
        View grid = shown();
        assertEquals(2, ((GridView) grid).getAdapter().getCount());
        // The page backgrounds are checked after the video pager has been opened.
        tapCell(0);
        for (int i = 0; i < 2; i++) {
            Album item = album(grid, i);
            Bitmap shown = ((BitmapDrawable) item.image_view.getBackground()).getBitmap();
            if (item.getPath().endsWith("REC_1.mp4")) {
                assertTrue(frame.sameAs(shown));
            } else {
                assertEquals(R.mipmap.camera_defaut, shadowOf(shown).getCreatedFromResId());
            }
        }
        album(grid, 1).image_view.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        // A video page tap starts PlayVideoActivity with the file path under "video_url".
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(album(grid, 1).getPath(), play.getStringExtra("video_url"));
    }
}
