package com.belvonor.cloudphone.baidu.hardware;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.SparseArray;

import com.belvonor.cloudphone.baidu.permission.PermissionHandler;
import com.belvonor.cloudphone.baidu.permission.PermissionHelper;
import com.blankj.utilcode.util.LogUtils;
import com.yd.yunapp.gameboxlib.DeviceControl;

/**
 * Feeds the local hardware the cloud phone asks for into DeviceControl.sendSensorInputData:
 * Android sensors by their type, and GPS (type 211) as latitude, longitude, altitude, speed and
 * bearing. A state of 0 stops a feed, any other state starts it.
 */
public class HardwareManager {
    private static final String TAG = "HardwareManager";
    private static final int TYPE_GPS = 211;

    private final Activity mActivity;
    private final SensorManager mSensorManager;
    private final LocationManager mLocationManager;
    private final SparseArray<SensorEventListener> mSensorListeners = new SparseArray<>();
    private DeviceControl mDeviceControl;
    private int mGpsState;
    private final LocationListener mLocationListener = this::sendLocation;
    private final PermissionHandler.PermissionCallback mGpsPermission = (permissions, grantResults) -> {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGps();
        }
    };

    public HardwareManager(Activity activity) {
        mActivity = activity;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setDeviceControl(DeviceControl deviceControl) {
        mDeviceControl = deviceControl;
    }

    public void registerHardwareState(int sensorType, int state) {
        LogUtils.iTag(TAG, "registerHardwareState " + sensorType + " state " + state);
        if (sensorType == TYPE_GPS) {
            mGpsState = state;
            if (state == 0) {
                mLocationManager.removeUpdates(mLocationListener);
            } else {
                PermissionHelper.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, mGpsPermission);
            }
            return;
        }
        SensorEventListener old = mSensorListeners.get(sensorType);
        if (old != null) {
            mSensorManager.unregisterListener(old);
            mSensorListeners.remove(sensorType);
        }
        Sensor sensor = mSensorManager.getDefaultSensor(sensorType);
        if (state == 0 || sensor == null) {
            return;
        }
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (mDeviceControl != null) {
                    mDeviceControl.sendSensorInputData(sensorType, state, event.values);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        mSensorListeners.put(sensorType, listener);
        mSensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @SuppressWarnings("MissingPermission")
    private void startGps() {
        if (mGpsState == 0 || !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            sendLocation(last);
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener, Looper.getMainLooper());
    }

    private void sendLocation(Location location) {
        if (mDeviceControl != null) {
            mDeviceControl.sendSensorInputData(TYPE_GPS, mGpsState, (float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), location.getSpeed(), location.getBearing());
        }
    }

    public void release() {
        for (int i = 0; i < mSensorListeners.size(); i++) {
            mSensorManager.unregisterListener(mSensorListeners.valueAt(i));
        }
        mSensorListeners.clear();
        mLocationManager.removeUpdates(mLocationListener);
        mDeviceControl = null;
    }
}
