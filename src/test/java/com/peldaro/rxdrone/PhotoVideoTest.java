/*
 * Checks photos and videos taken from the flight screen under Robolectric with native graphics,
 * both on the phone from the live stream and on the drone's card. fly opens ManualCtrlActivity
 * with the card set in or out and waits until the stream is open and the app agrees about the
 * card. click then waits a full second after each press. Results are read from MainApplication's
 * snapshot_list and record_list, the camera folder, toasts and media scanner records. Shadow
 * encoders and a flag-recording muxer also check AvcEncoder directly.
 */
package com.peldaro.rxdrone;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.fh.util.AppUtils;
import com.fh.util.FileInfo;
import com.peldaro.widget.AvcEncoder;
import com.peldaro.widget.MjpegView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static com.peldaro.rxdrone.TestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Photo and video from the flight screen: on the phone from the live stream, and on the drone's card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoVideoTest {
    private DroneStandIn drone;
    /**
     * Set by fly; the video-leaving test pauses and stops the screen through it.
     */
    private ActivityController<ManualCtrlActivity> controller;
    private ManualCtrlActivity activity;

    @Before
    public void setUp() throws Exception {
        // The second argument is a large value; photoIsRefusedWhenThePhoneIsNearlyFull calls this
        // again with 10 MiB to make the phone short of space.
        TestEnv.phone("wifi_1080P_test", 1L << 32);
        drone = TestEnv.drone(42305);
    }

    @Test
    public void photoWithoutCardSavesTheNextLiveFrame() throws Exception {
        final List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
        // Every sound source reports a 60 000 ms length, so the shutter players can prepare and
        // start; each created player is recorded to count sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        fly(false);
        click(R.id.con_takephoto);
        await(() -> photos().size() == 1);
        // The second photo goes through the con_rl_carrr and con_takephotocar buttons; it must
        // give the same kind of file as the first.
        click(R.id.con_rl_carrr);
        click(R.id.con_takephotocar);
        await(() -> photos().size() == 2);
        for (FileInfo photo : photos()) {
            File file = new File(photo.getPath());
            assertEquals(new File(AppUtils.getCameraPath()), file.getParentFile());
            // The name is JPG_ followed by 14 digits, in the camera folder, and the image decodes
            // at the stream's 1280 px width.
            assertTrue(file.getName().matches("JPG_\\d{14}\\.jpg"));
            byte[] jpeg = Files.readAllBytes(file.toPath());
            assertEquals(1280, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
            assertTrue(ShadowToast.showedToast(file.getName()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        }
        // One started sound is expected for each of the two photos.
        assertEquals(2, sounds.size());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        }
    }

    @Test
    public void photoWithCardAsksTheDroneAndShowsItsFailure() throws Exception {
        fly(true);
        // The card comes out as the shot is taken: the app still counts on it, the drone refuses 0013.
        drone.setSdCard(false);
        click(R.id.con_takephoto);
        // The failure toast fills in the text "no sdcard " as its argument.
        await(() -> ShadowToast.showedToast(app().getString(R.string.take_photo_failed, "no sdcard ")));
    }

    @Test
    public void videoWithoutCardRecordsAnMp4() throws Exception {
        fly(false);
        // A plain performClick is used here rather than click, because the blinking must be seen
        // within the first 300 ms.
        activity.findViewById(R.id.con_video).performClick();
        View recTime = activity.findViewById(R.id.rl_rec_time);
        View flag = activity.findViewById(R.id.record_flag);
        assertEquals(View.VISIBLE, recTime.getVisibility());
        boolean flagShown = flag.getBackground() != null;
        TestEnv.run(300);
        // The record flag's background changes within 300 ms, which shows it blinks.
        assertNotEquals(flagShown, flag.getBackground() != null);
        TestEnv.run(2700);
        // 300 ms plus 2700 ms is three seconds of recording, shown as 00:00:03.
        assertEquals("00:00:03", ((TextView) activity.findViewById(R.id.tvRecTime)).getText().toString());
        click(R.id.con_rl_carrr);
        click(R.id.con_videocar);
        // Stopping from the second button hides the timer row and saves one REC_ file with 14
        // digits in its name.
        assertEquals(View.GONE, recTime.getVisibility());
        await(() -> videos().size() == 1);
        File file = new File(videos().get(0).getPath());
        assertEquals(new File(AppUtils.getCameraPath()), file.getParentFile());
        assertTrue(file.getName().matches("REC_\\d{14}\\.mp4"));
        assertTrue(file.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    @Test
    public void videoAtSdEncodesWholeFrames() throws Exception {
        // The encoder as TestEnv's, keeping each NV12 frame it is given.
        final List<byte[]> encoded = new CopyOnWriteArrayList<>();
        // 1280 × 720 × 3 / 2 = 1 382 400 bytes: a 921 600-byte luma plane followed by 460 800
        // bytes of interleaved chroma.
        final int size = 1280 * 720 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(size, 64, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            encoded.add(frame);
            // Only 64 output bytes are written per frame, which is enough for the muxer to produce
            // a file.
            out.put(frame, 0, 64);
        }));
        fly(false);
        final MjpegView video = activity.findViewById(R.id.jpegview);
        activity.findViewById(R.id.con_vga).performClick();
        // After the VGA switch the stream is compressed at 640 wide, yet each encoded frame must
        // still be full 1280 × 720 size.
        await(() -> video.getContrastCompressWidth() == 640 && video.getVisibility() == View.VISIBLE);
        TestEnv.run(1000);
        click(R.id.con_video);
        TestEnv.run(1000);
        click(R.id.con_video);
        await(() -> videos().size() == 1);
        assertFalse(encoded.isEmpty());
        for (byte[] frame : encoded) {
            assertEquals(size, frame.length);
            // The picture's blue reaches the last row of the luma plane and the last chroma pair.
            assertTrue((frame[1280 * 720 - 1] & 0xff) > 50);
            assertTrue((frame[size - 1] & 0xff) > 50);
        }
    }

    /** Robolectric's muxer, keeping each sample's flags. */
    @Implements(MediaMuxer.class)
    public static class FlagsMuxer extends ShadowMediaMuxer {
        /**
         * Static so the test can read the flags after the muxer is done; it is not cleared between
         * tests.
         */
        static final List<Integer> flags = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size, long time, int flag) {
            flags.add(flag);
            // Hands the sample on to Robolectric's own muxer, so the file is still written as
            // usual.
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, time, flag);
        }
    }

    @Test
    @Config(shadows = FlagsMuxer.class)
    public void encoderUsesOneCodecKeepsItsFlagsAndReleasesFrames() throws Exception {
        // OpenCV is loaded before any Mat is created.
        OpenCVLoader.initDebug();
        final AtomicInteger codecs = new AtomicInteger();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Consumes the whole input and emits 64 zero bytes, so no output is ever flagged
                // as a key frame.
                in.position(in.limit());
                out.put(new byte[64]);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // Counts configure calls, which tells how many codecs the recording set up.
                codecs.incrementAndGet();
            }
        }));
        final List<String> results = new CopyOnWriteArrayList<>();
        List<Mat> frames = new ArrayList<>();
        AvcEncoder encoder = encoder(results);
        for (int i = 0; i < 3; i++) {
            frames.add(new Mat(720, 1280, CvType.CV_8UC3));
            // All three frames are queued before the thread starts, and StopThread follows at
            // once, so the frames must still be encoded and then released.
            encoder.MATQueue.add(frames.get(i));
        }
        encoder.StartThread();
        encoder.StopThread();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).endsWith(".mp4"));
        // One codec for the recording.
        assertEquals(1, codecs.get());
        // The codec gave no key frame, so the file has none.
        assertFalse(FlagsMuxer.flags.isEmpty());
        assertFalse(FlagsMuxer.flags.contains(MediaCodec.BUFFER_FLAG_KEY_FRAME));
        // The frames it was handed are released.
        for (Mat frame : frames) {
            assertTrue(frame.empty());
        }
        // Stopped before the codec gave any output: no MP4, and the failure is reported.
        encoder = encoder(results);
        encoder.StartThread();
        encoder.StopThread();
        await(() -> results.size() == 2);
        assertEquals("failed", results.get(1));
    }

    /** An encoder as the flight screen makes it, noting its result. */
    private static AvcEncoder encoder(final List<String> results) {
        AvcEncoder encoder = new AvcEncoder(1280, 720, 25, 8000000);
        encoder.setJpeg(true);
        encoder.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] buffer) {
            }

            @Override
            public void onRate() {
            }

            @Override
            public void onFailed() {
                results.add("failed");
            }

            @Override
            public void onSuccess(String path) {
                results.add(path);
            }
        });
        return encoder;
    }

    @Test
    public void leavingTheScreenRightAfterStartingAVideoSavesIt() throws Exception {
        fly(false);
        activity.findViewById(R.id.con_video).performClick();
        // After only 300 ms the screen is paused and stopped, and the recording must still end up
        // in record_list.
        TestEnv.run(300);
        controller.pause().stop();
        await(() -> videos().size() == 1);
    }

    @Test
    public void videoWithCardRecordsOnTheDroneToo() throws Exception {
        fly(true);
        click(R.id.con_video);
        await(() -> drone.isRecording());
        assertEquals("0", drone.getMode());
        click(R.id.con_video);
        await(() -> !drone.isRecording() && videos().size() == 1);
    }

    @Test
    public void timerBroadcastsTakePhotoAndVideo() throws Exception {
        fly(false);
        // The "time_finish" broadcast takes a photo, and two "time_finish_video" broadcasts two
        // seconds apart start and stop one video.
        app().sendBroadcast(new Intent("time_finish"));
        await(() -> photos().size() == 1);
        TestEnv.run(1000);
        app().sendBroadcast(new Intent("time_finish_video"));
        TestEnv.run(2000);
        app().sendBroadcast(new Intent("time_finish_video"));
        await(() -> videos().size() == 1);
    }

    @Test
    public void photoIsRefusedWhenThePhoneIsNearlyFull() throws Exception {
        TestEnv.phone("wifi_1080P_test", 10L << 20);
        drone = TestEnv.drone(42305);
        fly(false);
        click(R.id.con_takephoto);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.phone_space_inefficient)));
        assertEquals(0, photos().size());
        // The camera folder must be empty as well, not just the snapshot list.
        assertEquals(0, new File(AppUtils.getCameraPath()).list().length);
    }

    /** Opens the flight screen with the drone's card in or out and waits for the live stream. */
    private void fly(final boolean sdCard) throws Exception {
        drone.setSdCard(sdCard);
        controller = Robolectric.buildActivity(ManualCtrlActivity.class,
                new Intent(app(), ManualCtrlActivity.class).putExtra("online", true)).setup();
        activity = controller.get();
        await(() -> drone.isFrontStreamOpen() && MainApplication.getInstance().isSdcardExist() == sdCard);
        TestEnv.run(1000);
    }

    /** Clicks a view of the flight screen, then waits out its one-second double-click guard. */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        TestEnv.run(1000);
    }

    private static List<FileInfo> photos() {
        // The app's own lists are returned directly, not copies, so each await sees new entries as
        // they are added.
        return MainApplication.getInstance().snapshot_list;
    }

    private static List<FileInfo> videos() {
        return MainApplication.getInstance().record_list;
    }
}
