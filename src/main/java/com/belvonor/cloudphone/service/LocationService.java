/*
 * Wraps a Baidu LocationClient in a bound service and forwards fixes to one OnLocationListener. A
 * caller binds, takes the service from LocationBinder, sets the listener, then calls
 * startOnceLocation or startRepeatLocation, and later stopLocation. Repeat fixes are passed on
 * only when latitude or longitude changed since the last one passed. A one-shot request sends the
 * next fix through regardless. Results use the GCJ02 coordinate system.
 */
package com.belvonor.cloudphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.belvonor.cloudphone.PhoneApp;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.LogUtils;

public class LocationService extends Service {


    private static final String TAG = "LocationService";
    private LocationClient mLocationClient = null;
    /**
     * Last position passed on as a repeat fix. Both start at 0.0, and one-shot fixes do not update
     * them.
     */
    private double lastLatitude;
    private double lastLongitude;

    /*************************
     * Application  更新位置信息
     *****************************/
    private OnLocationListener outLocationListener;
    /**
     * Set by startOnceLocation and cleared by the first callback that follows.
     */
    private boolean isNeedSendOnce = false;

    public void setOutLocationListener(OnLocationListener outLocationListener) {
        this.outLocationListener = outLocationListener;
    }

    public interface OnLocationListener {
        void onLocation(boolean once, double longitude, double latitude, float accuracy, double altitude, float speed, String place);
    }

    /**
     * 位置监听器
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        //定位请求回调接口
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //定位请求回调信息，位置信息保存在BDLocation
            //打印到logcat
            Log.d(TAG, "onReceiveLocation: "+bdLocation.toString());

            if(outLocationListener!=null){

                // With the flag set, the duplicate check is skipped and the fix reaches the
                // listener twice: first here with once=true, then through the call below with
                // once=false.
                if(isNeedSendOnce){
                    outLocationListener.onLocation(true,bdLocation.getLongitude(),bdLocation.getLatitude(),0,bdLocation.getAltitude(),bdLocation.getSpeed(),"");
                    isNeedSendOnce = false;
                }else{
                    // Exact double comparison, so a fix that differs only in a far decimal place
                    // still counts as a move and is reported.
                    if(lastLongitude==bdLocation.getLongitude()&&lastLatitude==bdLocation.getLatitude()){
                        LogUtils.iTag(TAG, "重复定位位置不变不上报");
                        return;
                    }else{
                        lastLongitude = bdLocation.getLongitude();
                        lastLatitude = bdLocation.getLatitude();
                    }
                }



                // Accuracy is always passed as 0 and place as an empty string, whatever the fix
                // contains.
                outLocationListener.onLocation(false,bdLocation.getLongitude(),bdLocation.getLatitude(),0,bdLocation.getAltitude(),bdLocation.getSpeed(),"");
            }
        }
    };
    private LocationBinder mBinder;
    public LocationService() {
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag( TAG, "定位服务初始化");
        mBinder = new LocationBinder();
        try {
            mLocationClient = new LocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //注册监听函数
        mLocationClient.registerLocationListener(mListener);
    }

    public class LocationBinder extends Binder{
        public LocationService getLocationService(){
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.iTag( TAG, "定位服务绑定");
       // Each bind gets a new binder, and getLocationService on any of them returns this same
       // service instance.
       return  new LocationBinder();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag( TAG, "定位服务销毁");
    }

    public void stopLocation(){
        LogUtils.iTag( TAG, "定位服务停止");
        mLocationClient.stop();
    }

    public void startOnceLocation(){
        isNeedSendOnce = true;
        // When PhoneApp.isRepeatLocation is set, the client is not reconfigured, and the next
        // callback to arrive carries the once flag.
        if(PhoneApp.isRepeatLocation){
            return;
        }
        startLocation(true);
    }

    public void startRepeatLocation(){
        startLocation(false);
    }

    private void startLocation(boolean isOnce){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("GCJ02"); //设置返回的定位结果坐标系 GCJ02
        // Scan span in ms: 1000 between repeat fixes, 0 for a one-shot request.
        int span = 1000;
        if(isOnce){
            span = 0;
        }
        option.setScanSpan(span);
        option.setOpenGps(true);//设置使用gps
        option.setIsNeedAddress(true);//设置需要地址信息
        option.setIsNeedLocationPoiList(true);//设置需要地址描述
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
}
