/*
 * Opens the map from the live preview and checks, through simulated GPS fixes, how it handles the
 * phone's location. The map shows each fix in its text fields and centres on the first one. Once
 * follow is on, a fix no longer moves the map but sends one frame to the drone carrying the
 * latitude and longitude as little-endian doubles. After the map is closed, no more frames are
 * sent.
 */
package com.peldaro.rxdrone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.DroneStandIn;

import static com.peldaro.rxdrone.TestEnv.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map opened from the live preview: the phone's location and follow frames to the drone. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        TestEnv.phone("SomeFHCam", 1L << 32);
        drone = TestEnv.drone(42308);
    }

    /**
     * Builds a GPS location stamped with the current clock and realtime, hands it to the shadow
     * location manager, then waits 1100 ms so the map can react.
     */
    static void fix(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestEnv.run(1100);
    }

    private static LatLng centre(MapActivity activity) {
        MapView view = activity.findViewById(R.id.bmapView);
        // Converts the view's centre pixel back to coordinates, which shows where the map is
        // actually centred.
        return view.getMap().getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    /** The 8 bytes of d as the follow frame carries them: least significant first, in hex. */
    private static String hex(double d) {
        StringBuilder s = new StringBuilder();
        // Takes the IEEE-754 bits of d and appends the low byte first, shifting right by 8 each
        // time. The result is 16 hex characters, the same layout the frame uses.
        long bits = Double.doubleToLongBits(d);
        for (int i = 0; i < 8; i++, bits >>= 8) {
            s.append(String.format("%02x", bits & 0xff));
        }
        return s.toString();
    }

    @Test
    public void previewOpensMapThatShowsLocationAndSendsFollowFrames() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        preview.findViewById(R.id.btn_map).performClick();
        // The preview starts the map on the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity map = controller.get();

        fix(22.5, 113.9);
        assertEquals("Lat:22.5", ((TextView) map.findViewById(R.id.lat_text)).getText().toString());
        assertEquals("Lng:113.9", ((TextView) map.findViewById(R.id.lng_text)).getText().toString());
        assertEquals(22.5, centre(map).latitude, 1e-6);
        // Before follow is turned on, a fix only updates the map and sends nothing.
        assertTrue(drone.getSerialLog().isEmpty());

        map.findViewById(R.id.map_follow).performClick();
        fix(22.6, 114.0);
        // With follow on, the second fix does not move the map, which stays at 22.5, but it does
        // send one frame.
        assertEquals(22.5, centre(map).latitude, 1e-6);
        TestEnv.await(() -> drone.getSerialLog().size() == 1);
        String frame = drone.getSerialLog().get(0);
        // A frame is 48 hex characters; the latitude fills characters 6–22 and the longitude
        // 22–38.
        assertEquals(48, frame.length());
        assertTrue(frame.startsWith("aa08"));
        assertEquals(hex(22.6), frame.substring(6, 22));
        assertEquals(hex(114.0), frame.substring(22, 38));

        map.findViewById(R.id.loc_btn).performClick();
        // The locate button recentres the map on the latest fix, 22.6.
        assertEquals(22.6, centre(map).latitude, 1e-6);
        map.findViewById(R.id.map_back).performClick();
        assertTrue(map.isFinishing());
        controller.pause().stop().destroy();
        fix(22.7, 114.1);
        // A fix after destroy leaves the log at one frame, so the screen stopped listening when it
        // closed.
        assertEquals(1, drone.getSerialLog().size());  // no follow frame once the map is closed
    }
}
