package com.bradavan.lib_common.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import com.bradavan.beautyinstrument.util.LogUtil

/**
 *@description 获取位置信息
 */

object LocationUtil {


    /** 监听位置更新 */
    private val mLocalListener: ILocationListener? = null
    /** 刷新时间 */
    private var REFRESH_TIME = (5 * 1000).toLong()
    /** 刷新位置的最小距离（米） */
    private val METER_POSITION = 0.0f
    /** The one listener that the network fallback registers, so a later call replaces it */
    private val mLocationListener = MyLocationListener()

    /**
     * 获取用户位置信息
     * @param context  上下文
     * @return 下标0为经度，下标1为纬度
     */
    fun getLocation(context: Context): SparseArray<Double> {
        //创建数组，里面为经度和纬度
        val location = SparseArray<Double>()
        // Index 0 holds longitude and index 1 latitude; both stay 0.0 when permission is missing
        // or no fix is known.
        location.put(0, 0.0)
        location.put(1, 0.0)

        // The coarse permission is needed for either provider; GPS also needs the fine one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //  没获取到定位权限，直接返回
            LogUtil.e("获取用户位置：定位权限被拒绝")
            return location
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A disabled GPS provider, GPS without the fine permission, or GPS with no last known fix,
        // falls back to the network provider.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {             //  gps
            val lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (lastLocation != null) {
                val latitude = lastLocation.latitude
                val longitude = lastLocation.longitude
                LogUtil.e("通过gps定位经度：" + longitude)
                LogUtil.e("通过gps定位纬度：" + latitude)
                location.put(0, longitude)
                location.put(1, latitude)
            } else {            //  网络定位
                return getLocationWithNetwork(context)
            }
        } else {
            return getLocationWithNetwork(context)
        }
        return location
    }

    private fun getLocationWithNetwork(context: Context): SparseArray<Double> {
        //创建数组，里面为经度和纬度
        val location = SparseArray<Double>()
        location.put(0, 0.0)
        location.put(1, 0.0)
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //  没获取到定位权限，直接返回
            LogUtil.e("通过网络定位获取用户位置：定位权限被拒绝")
            return location
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Registers updates every 5000 ms with no minimum distance, always for the same listener; the
        // value returned below is the last known fix, not a result of this listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REFRESH_TIME, METER_POSITION, mLocationListener)
        var longitude = 0.0
        var latitude = 0.0
        val lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (lastLocation != null) {
            longitude = lastLocation.longitude
            latitude = lastLocation.latitude
            LogUtil.e("通过网络定位经度：" + longitude)
            LogUtil.e("通过网络定位纬度：" + latitude)
        }
        if (lastLocation != null) {
            // Clears the Location object after its coordinates have been copied.
            lastLocation.reset()
        }
        location.put(0, longitude)
        location.put(1, latitude)
        return location
    }

    /**
     * Forwards every update to mLocalListener when it is non-null.
     */
    class MyLocationListener : LocationListener {

        override fun onLocationChanged(location: Location?) {
            //  当手机移动时回调
            if (mLocalListener != null)
                mLocalListener.onSuccessLocation(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            //  当provider状态变化时回调，status： OUT_OF_SERVICE-0服务区外，TEMPORARILY_UNAVAILABLE-1暂停服务，AVAILABLE-2可用
        }


        override fun onProviderEnabled(provider: String?) {
            //  当provider被用户打开
        }

        override fun onProviderDisabled(provider: String?) {
            //  当provider被用户关闭
        }
    }

    //  结果回调接口
    interface ILocationListener {
        fun onSuccessLocation(location: Location?)
    }
}
