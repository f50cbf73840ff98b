package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: reports the fixes of Android's
 * LocationManager to its listeners on the main thread.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener forward = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy());
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(bd);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Reports the last known fix, then every new one. */
    public void start() {
        String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // With a scanSpan under 1000, including the default 0, updates come as often as the
            // provider gives them, whereas in Baidu's SDK such a value asks for a single fix.
            manager.requestLocationUpdates(provider, option.scanSpan, 0, forward, Looper.getMainLooper());
            final Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        forward.onLocationChanged(last);
                    }
                });
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "no location: " + e);
        }
    }

    public void stop() {
        manager.removeUpdates(forward);
    }
}
