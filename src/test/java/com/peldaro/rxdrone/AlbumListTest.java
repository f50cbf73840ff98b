/*
 * Robolectric tests for AlbumListActivity over three JPG_ photos and two REC_ videos in
 * DCIM/Camera. The files get modification times a minute apart, and REC_1 is given a 65 s duration
 * through the metadata shadow. open() launches the activity through AlbumListActivity.start from a
 * host and waits until the rescan fills both RecyclerView grids in the ViewPager: page 0 holds
 * photos, page 1 videos. Assertions read the same snapshot_list and record_list on MainApplication
 * that the activity fills. click() clears AppUtils' remembered click before each press on a
 * guarded button.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.Transformation;
import com.fh.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** AlbumListActivity: the rescanned photo and video grids, select, delete, share, photo viewer and player. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {
    private File camera;
    private AlbumListActivity album;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("HomeNet", 1L << 32);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // Photos get minutes 1-3 and videos minutes 11-12, so every file has its own distinct
        // time.
        for (int i = 1; i <= 3; i++) write("JPG_" + i + ".jpg", i);
        for (int i = 1; i <= 2; i++) write("REC_" + i + ".mp4", 10 + i);
        // 65000 ms is what later shows as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(new File(camera, "REC_1.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    private void write(String name, int minute) throws Exception {
        File f = new File(camera, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // A fixed base plus the minute offset in milliseconds.
        f.setLastModified(1700000000000L + minute * 60000L);
    }

    /** Opens the album and waits for the rescan to fill both grids. */
    private void open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumListActivity.start(host, false);
        // Building the activity from the Intent that start() fired gives it exactly the extras a
        // real launch would carry.
        album = Robolectric.buildActivity(AlbumListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestEnv.await(() -> grid(0).getAdapter().getItemCount() == 3 && grid(1).getAdapter().getItemCount() == 2);
    }

    private RecyclerView grid(int page) {
        ViewPager pager = album.findViewById(R.id.vp_content);
        // Relies on the pager's child order matching the page order. With the default offscreen
        // limit of one, both pages stay attached.
        return (RecyclerView) pager.getChildAt(page).findViewById(R.id.rv_data_list);
    }

    private View cell(int page, int position) throws Exception {
        // Lets the RecyclerView lay out first; before that, findViewHolderForAdapterPosition
        // returns null.
        TestEnv.run(100);
        return grid(page).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks past the album's 1.5 s double-click guard (AppUtils keeps the last click in a static). */
    private void click(View v) throws Exception {
        TestEnv.forgetLastClick();
        v.performClick();
        TestEnv.run(100);
    }

    @Test
    public void openingRescansAndListsPhotosAndVideos() throws Exception {
        open();
        // Position 1 shows 01:05, the duration given only to REC_1, so the newer REC_2 is listed
        // first.
        View video = cell(1, 1);
        assertEquals("01:05", ((TextView) video.findViewById(R.id.tv_length)).getText().toString());
        assertEquals(AppUtils.formatDate(MainApplication.getInstance().record_list.get(1).getCreateTime()),
                ((TextView) video.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void longPressSelectTwoPhotosAndDelete() throws Exception {
        open();
        // The middle photo is the one expected to survive.
        String kept = new File(MainApplication.getInstance().snapshot_list.get(1).getPath()).getName();
        cell(0, 0).findViewById(R.id.ivImage).performLongClick();
        TestEnv.run(100);
        // A long press on cell 0 turns on selection mode for every cell, as cell 2's check overlay
        // shows. The taps that follow select cells 0 and 2.
        assertEquals(View.VISIBLE, cell(0, 2).findViewById(R.id.ivPhotoCheaked).getVisibility());
        cell(0, 0).findViewById(R.id.ivImage).performClick();
        cell(0, 2).findViewById(R.id.ivImage).performClick();
        click(album.findViewById(R.id.iv_del));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Deletion only happens after the confirmation dialog's "sure" button.
        dialog.findViewById(R.id.sure).performClick();
        TestEnv.await(() -> grid(0).getAdapter().getItemCount() == 1);
        // On disk, only the middle photo's file is left.
        assertArrayEquals(new String[]{kept}, camera.list((d, n) -> n.startsWith("JPG_")));
    }

    @Test
    public void selectAllThenCancel() throws Exception {
        open();
        TextView selectPhotos = album.findViewById(R.id.text_photo);
        click(selectPhotos);
        // text_photo toggles between the select_all and select_cancel labels, marking every photo
        // selected and then unselected.
        assertEquals(album.getString(R.string.select_cancel), selectPhotos.getText().toString());
        for (int i = 0; i < 3; i++) assertTrue(MainApplication.getInstance().snapshot_list.get(i).isSelected);
        click(album.findViewById(R.id.cancel_select));
        assertEquals(album.getString(R.string.select_all), selectPhotos.getText().toString());
        for (int i = 0; i < 3; i++) assertFalse(MainApplication.getInstance().snapshot_list.get(i).isSelected);
        // Cancelling also hides the check overlay again.
        assertEquals(View.GONE, cell(0, 0).findViewById(R.id.ivPhotoCheaked).getVisibility());
    }

    @Test
    public void shareSelectedPhotosGivesChooserWithContentUris() throws Exception {
        open();
        click(album.findViewById(R.id.text_photo));
        click(album.findViewById(R.id.share_recod));
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // All three photos were selected, so one ACTION_SEND_MULTIPLE carries three content Uris
        // under the file provider's authority. Each Uri's last segment names a file in the camera
        // folder.
        assertEquals(3, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals("com.peldaro.rxdrone.fileProvider", uri.getAuthority());
            assertTrue(new File(camera, uri.getLastPathSegment()).exists());
        }
    }

    @Test
    public void shareOfOneSelectedPhotoWhoseFileIsGoneOpensNoChooser() throws Exception {
        open();
        cell(0, 0).findViewById(R.id.ivImage).performLongClick();
        cell(0, 0).findViewById(R.id.ivImage).performClick();
        // The only selected photo's file is removed before sharing, so no chooser or other
        // activity is started.
        new File(MainApplication.getInstance().snapshot_list.get(0).getPath()).delete();
        click(album.findViewById(R.id.share_recod));
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void photoTapOpensViewerAtThatPicture() throws Exception {
        open();
        cell(0, 1).findViewById(R.id.ivImage).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(GenericActivity.class.getName(), viewer.getComponent().getClassName());
        GenericActivity generic = Robolectric.buildActivity(GenericActivity.class, viewer).setup().get();
        ViewPager pager = generic.findViewById(R.id.photo_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        String path = MainApplication.getInstance().snapshot_list.get(1).getPath();
        // The viewer receives the whole path list in the "key_data" bundle and opens it at
        // position 1.
        assertEquals(path, viewer.getBundleExtra("key_data").getStringArrayList("path_list").get(1));
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the child whose left edge equals the pager's scrollX; its bitmap
            // must have been decoded from the tapped path.
            if (page.getLeft() == pager.getScrollX()) {
                Bitmap shown = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
                assertEquals(path, shadowOf(shown).getCreatedFromPath());
                return;
            }
        }
        fail("no page at the current position");
    }

    @Test
    public void videoTapOpensPlayerOnThatPath() throws Exception {
        open();
        cell(1, 0).findViewById(R.id.ivImage).performClick();
        Intent player = shadowOf(album).getNextStartedActivity();
        String path = MainApplication.getInstance().record_list.get(0).getPath();
        assertEquals(path, player.getStringExtra("video_url"));
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, player).setup().get();
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.video_view));
        assertEquals(path, video.getVideoPath());
        // The player is already in the START state on that path, and its back button finishes the
        // activity.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        play.findViewById(R.id.video_back).performClick();
        assertTrue(play.isFinishing());
    }

    /** The rounded-corner transform of ImageLoaderUtils keeps each request's own radius. */
    @Test
    public void roundTransformsKeepTheirOwnRadius() throws Exception {
        // The transform is a nested class, so it is reached by name through reflection.
        Constructor<?> round = Class.forName("com.peldaro.util.ImageLoaderUtils$GlideRoundTransform")
                .getConstructor(Context.class, int.class);
        round.setAccessible(true);
        Transformation<?> small = (Transformation<?>) round.newInstance(TestEnv.app(), 2);
        String smallId = small.getId();
        // Building a second transform with radius 20 must leave the first one's id unchanged,
        // which shows the radius is held per instance.
        round.newInstance(TestEnv.app(), 20);
        assertEquals(smallId, small.getId());
    }

    @Test
    public void deleteOrShareWithNothingSelectedOrNoFiles() throws Exception {
        open();
        click(album.findViewById(R.id.iv_del));
        // With files present but none selected, both delete and share show scan_file.
        assertEquals(album.getString(R.string.scan_file), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(album.findViewById(R.id.share_recod));
        assertEquals(album.getString(R.string.scan_file), ShadowToast.getTextOfLatestToast());
        // Emptying the shared lists stands for an album with no files, without touching the disk;
        // both buttons then show no_file.
        MainApplication.getInstance().snapshot_list.clear();
        MainApplication.getInstance().record_list.clear();
        ShadowToast.reset();
        click(album.findViewById(R.id.iv_del));
        assertEquals(album.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(album.findViewById(R.id.share_recod));
        assertEquals(album.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
    }
}
