/*
 * Stand-in for Baidu's location client (com.baidu.location, not served by any registry).
 * Fixes come from Android's LocationManager (GPS when the option opens it, and the network provider) at the
 * option's scan span, on the main thread, in the option's coordinate type: WGS-84 to GCJ-02 by AMap's served
 * CoordinateConverter, then on to BD-09 for "bd09ll". Android's Geocoder adds address and city when asked for.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double X_PI = Math.PI * 3000 / 180;
    private static final int TYPE_GPS = 61, TYPE_NETWORK = 161;

    private final Context context;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(this.context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            manager.removeUpdates(fixes);
            requestUpdates();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        requestUpdates();
    }

    public void stop() {
        started = false;
        manager.removeUpdates(fixes);
    }

    public boolean isStarted() {
        return started;
    }

    /** Delivers the newest fix the providers already have, if any. */
    public void requestLocation() {
        // If no provider has a last fix, nothing is delivered, unlike Baidu's client, which starts
        // a fresh location request and passes its result to the listeners.
        Location newest = null;
        for (String provider : providers()) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime()))
                newest = l;
        }
        final Location fix = newest;
        if (fix != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
    }

    /** Only "bd09ll2gcj" (BD-09 to GCJ-02) is asked for; other types give the same coordinates. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String type) {
        double lng = location.getLongitude(), lat = location.getLatitude();
        if ("bd09ll2gcj".equals(type)) {
            double x = lng - 0.0065, y = lat - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            lng = z * Math.cos(t);
            lat = z * Math.sin(t);
        }
        BDLocation out = new BDLocation();
        out.setLatitude(lat);
        out.setLongitude(lng);
        return out;
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        List<String> all = manager.getAllProviders();
        if (option.openGps && all.contains(LocationManager.GPS_PROVIDER))
            list.add(LocationManager.GPS_PROVIDER);
        if (all.contains(LocationManager.NETWORK_PROVIDER))
            list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    private void requestUpdates() {
        // A scan span of 0 asks Android for continuous updates, whereas Baidu's client locates
        // only once when the span is below 1000 ms.
        for (String provider : providers())
            manager.requestLocationUpdates(provider, option.scanSpan, 0, fixes, Looper.getMainLooper());
    }

    private void deliver(Location fix) {
        LatLng p = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
        double lat = p.latitude, lng = p.longitude;
        if ("bd09ll".equals(option.coorType)) {
            double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
            double t = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
            lng = z * Math.cos(t) + 0.0065;
            lat = z * Math.sin(t) + 0.006;
        }
        BDLocation location = new BDLocation();
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.radius = fix.getAccuracy();
        location.direction = fix.getBearing();
        // Only 61 and 161 are ever set; Baidu's client also reports failure types such as 62 or
        // 167, while here a failed lookup sends nothing at all.
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        if (option.needAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.addrStr = found.get(0).getAddressLine(0);
                    location.city = found.get(0).getLocality();
                }
            } catch (IOException e) {
                // no address for this fix
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
            listener.onReceiveLocation(location);
    }
}
