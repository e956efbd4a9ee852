// Stand-in for the Baidu location SDK (a device service): start() hands one fixed position
// (system properties saihu.lat / saihu.lng, else central Shanghai) to the listeners on the
// main thread one second later; stop() drops a fix not yet handed.
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class LocationService {
    private static final long FIX_DELAY_MS = 1000;
    private static final double DEFAULT_LAT = 31.2304;
    private static final double DEFAULT_LNG = 121.4737;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = makeFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };
    private LocationClientOption defaultOption;
    private LocationClientOption option;

    /**
     * Ignores the context and builds no Baidu LocationClient, so no real positioning runs.
     */
    public LocationService(Context context) {
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        return listeners.add(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        // The option is only stored; the fix made later never reads it, whereas the SDK's client
        // applies it.
        this.option = option;
        return true;
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
        }
        return defaultOption;
    }

    public LocationClientOption getOption() {
        if (option == null) {
            option = new LocationClientOption();
        }
        return option;
    }

    public void start() {
        handler.removeCallbacks(deliverFix);
        handler.postDelayed(deliverFix, FIX_DELAY_MS);
    }

    public void stop() {
        handler.removeCallbacks(deliverFix);
    }

    /**
     * Each fix is the same fixed place rather than a reading from the device, unlike the SDK.
     */
    private static BDLocation makeFix() {
        BDLocation location = new BDLocation();
        location.setLatitude(property("saihu.lat", DEFAULT_LAT));
        location.setLongitude(property("saihu.lng", DEFAULT_LNG));
        location.setRadius(30f);
        location.setLocType(61);
        location.setAddrStr("上海市黄浦区人民大道");
        return location;
    }

    private static double property(String name, double fallback) {
        String value = System.getProperty(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
