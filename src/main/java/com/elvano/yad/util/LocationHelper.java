/*
 * Keeps the latest device location and gyroscope reading in static fields for later reporting.
 * init builds the single instance. Its constructor registers a GPS update listener, seeds the
 * location from the best provider's last fix and registers a gyroscope listener. The listeners
 * then overwrite the static fields as updates arrive. getInstance throws until init has run, and
 * getLocation queries the providers again whenever the cached fix is missing or has a zero
 * coordinate.
 */
package com.elvano.yad.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * \brief 定位工具类
 */
public class LocationHelper {
    /**
     * Replaced on every init call, while the static state it fills is shared by all instances.
     */
    private static LocationHelper instance;

    private static Context mContext;
    // 定位时间
    private static final long REFRESH_TIME = 500 * 1000;
    // 定位距离
    private static final float METER_POSITION = 0;
    // 当前位置
    private static Location mLocation;
    // 重力回旋仪
    private static SensorEvent sensorEvent;

    public static synchronized void init(Context context) {
        // Each call builds a new helper, and that helper registers its listeners again.
        instance = new LocationHelper(context);
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LocationHelper must be initialized first!");
        }
        return instance;
    }

    /**
     * \brief          初始化定位工具类
     * \param context  context.
     */
    public LocationHelper(Context context) {
        // Stored statically so getLocation can query again later without a context argument.
        mContext = context;
        // Requests GPS updates every 500 seconds (500 * 1000 ms) with no minimum distance. Without
        // location permission the request is skipped.
        addLocationListener(context, mLocationListener);
        // 初始化location
        mLocation = LocationUtils.getBestLocation(context, null);

        // 初始化Sensor
        SensorManager sensormanager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If registration throws or no gyroscope exists, this listener never receives events and
        // getGyro keeps returning null.
        try {
            Sensor gyroscope = sensormanager.getDefaultSensor(
                    Sensor.TYPE_GYROSCOPE);
            sensormanager.registerListener(mGyroSensorListener, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * \brief    获取地理位置
     * \return   mLocation: 当前位置
     */
    public Location getLocation() {
        // A latitude or longitude of exactly 0 counts as no fix, so a point on the equator or the
        // prime meridian is fetched again on every call. The result may still be null.
        if (mLocation == null || mLocation.getLatitude() == 0 || mLocation.getLongitude() == 0) {
            mLocation = LocationUtils.getBestLocation(mContext, null);
        }
        return mLocation;
    }

    /**
     * \brief    获取重力陀螺仪
     * \return   sensorEvent: 陀螺仪数值
     */
    public float[] getGyro() {
        // Returns the values array of the last gyroscope event, which holds the rotation rates
        // around the x, y and z axes. It is null until the first reading arrives.
        if (sensorEvent == null) {
            return null;
        }
        return sensorEvent.values;
    }

    /**
     * \brief          添加定位监听器
     * \param context  context.
     * \param provider 定位方式.
     * \param listener 定位监听器.
     */
    private static void addLocationListener(Context context, String provider, LocationListener listener) {
        LocationUtils.addLocationListener(context, provider, REFRESH_TIME,
                METER_POSITION, listener);
    }

    /**
     * \brief          使用GPS定位
     * \param context  context.
     * \param listener 定位监听器.
     */
    private static void addLocationListener(Context context, LocationListener listener) {
        addLocationListener(context, LocationManager.GPS_PROVIDER, listener);

    }

    /**
     * \brief    定位监听器
     * \details  重写定位监听中的onLocationChanged方法, 当定位信息发生改变时,
     *           反映到mLocation中
     */
    private static LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Overwrites the cache with every GPS fix, and getLocation returns it until the next
            // update.
            mLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * \brief    陀螺仪监听器
     * \details  重写陀螺仪中的onSensorChanged方法, 当传感器数值发生改变时,
     *           反映到sensorEvent中
     */
    private static SensorEventListener mGyroSensorListener =  new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Keeps the whole event, and getGyro reads its values array later.
            LocationHelper.sensorEvent = sensorEvent;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
