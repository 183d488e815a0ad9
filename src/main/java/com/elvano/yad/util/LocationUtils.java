/*
 * Thin wrappers over the system LocationManager for reading last-known fixes and for adding or
 * removing update listeners. On API 23 and above, each method first checks the runtime location
 * permission it needs. If the permission is missing, it returns null or does nothing. Exceptions
 * from the location queries and registrations are swallowed. getBestLocation picks the best
 * enabled provider for a criteria and falls back to the network provider when none is found.
 */
package com.elvano.yad.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

public class LocationUtils {

    /**
     * \brief      Gps位置信息
     * \param cxt  context.
     * \return     location: 地理位置
     */
    public static Location getGPSLocation(Context cxt) {

        Location location = null;
        LocationManager locationManager = getLocationManager(cxt);

        // Runtime permission checks exist only from API 23. Below that, permissions are granted at
        // install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= 23) {
            int result = cxt.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        try {
            // Reads only the cached last fix and requests no new one. The result is null when GPS
            // is disabled or has never produced a fix.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            // do nothing;
        }
        return location;

    }

    /**
     * \brief      NETWORK位置信息
     * \param cxt  context.
     * \return     location: 地理位置
     */
    public static Location getNetWorkLocation(Context cxt) {
        Location location = null;
        LocationManager locationManager = getLocationManager(cxt);

        if (Build.VERSION.SDK_INT >= 23) {
            // Network location needs only coarse permission.
            int result = cxt.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            // do nothing;
        }
        return location;

    }

    public static Location getBestLocation(Context context, Criteria criteria) {
        Location location = null;
        LocationManager locationManager = getLocationManager(context);
        if (criteria == null) {
            // A default Criteria sets no constraints, so any enabled provider can be chosen.
            criteria = new Criteria();
        }
        // Passing true limits the choice to enabled providers. An empty result falls back to the
        // network lookup, which returns null when that provider is also off.
        String best = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(best)) {
            location = getNetWorkLocation(context);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                int result = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                int result1 = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                // Either permission is enough to go on, because the chosen provider is not known
                // in advance. For example, with only coarse permission granted and "gps" chosen,
                // the query throws and location stays null.
                if (result != PackageManager.PERMISSION_GRANTED && result1 != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            }
            try {
                location = locationManager.getLastKnownLocation(best);
            } catch (Exception e) {
                // do nothing;
            }
        }
        return location;
    }

    /**
     * \brief         撤销
     * \param cxt     context.
     * \param listen  位置监听器.
     */
    public static void unRegisterListener(Context cxt, LocationListener listen) {
        // A null listener does nothing instead of raising an error.
        if (listen != null) {
            LocationManager locationManager = getLocationManager(cxt);

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                int result = cxt.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int result2 = cxt.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                if (result != PackageManager.PERMISSION_GRANTED && result2 != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            try {
                // Any exception from removal is ignored.
                locationManager.removeUpdates(listen);
            } catch (Exception e) {
                // do nothing;
            }
        }
    }

    /**
     * \brief           addLocationListener
     * \param cxt       context.
     * \param provider  提供器.
     * \param time      距离上次更新间隔时间.
     * \param minDistance 距离上次距离更新的反应灵敏度.
     * \param listen    位置监听器.
     */
    public static void addLocationListener(Context cxt, String provider, long time, float minDistance,
                                           LocationListener listen) {
        if (listen == null) {
            // Unlike removal, registration rejects a null listener with an exception.
            throw new IllegalArgumentException("listener is null!");
        }
        LocationManager locationManager = getLocationManager(cxt);
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int result = cxt.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int result2 = cxt.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED && result2 != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            // Callbacks are delivered on the calling thread's Looper. If the call throws, for
            // example for an unknown provider or a thread without a Looper, the error is swallowed
            // and no listener is registered.
            locationManager.requestLocationUpdates(provider, time, minDistance, listen);
        } catch (Exception e) {
            // do nothing;
        }
    }

    /**
     * \brief         获取位置管理器
     * \param cxt     context.
     * \return        LocationManager, 位置管理器
     */
    private static LocationManager getLocationManager(Context cxt) {
        return (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
    }
}
