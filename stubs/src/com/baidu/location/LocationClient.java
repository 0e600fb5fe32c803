// Stand-in for the Baidu location SDK: start() reads the platform's last known location and its Geocoder address and hands a BDLocation to the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.veltetro.istar.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The result arrives a second after this returns, on the main looper, as the SDK's callback
     * does once it has a fix.
     */
    public void start() {
        started = true;
        handler.postDelayed(locate, 1000);
    }

    /**
     * A result not yet delivered is dropped.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation readLocation() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        // Takes the cached last fix of the first provider that has one, however old, unlike the
        // Baidu SDK, which makes a fresh location request.
        for (String provider : manager.getAllProviders()) {
            fix = manager.getLastKnownLocation(provider);
            if (fix != null) {
                break;
            }
        }
        if (fix == null) {
            result.locType = 167;
            return result;
        }
        result.locType = 161;
        // These are the platform's WGS84 coordinates, passed on unconverted, while the Baidu SDK
        // gives GCJ-02 or BD-09 coordinates.
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                result.province = address.getAdminArea();
                result.city = address.getLocality();
                result.district = address.getSubLocality();
            }
        } catch (IOException e) {
            Logger.warning("LocationClient", "geocoder failed: " + e.getMessage());
        }
        return result;
    }
}
