/*
 * Keeps one shared location client that fetches the device position and caches it, plus helpers
 * that measure and format distances from that position. start() builds the client through init()
 * when needed and begins requests. The listener drops network or criteria error results, stores a
 * good result in myPos, passes it to onRecvLocation if one is set, and then stops the client. The
 * distance helpers read myPos and return 0 or an empty string until a fix has arrived.
 */
package com.belnetia.teamin.model;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import rxaa.df.df;

public class Loca {
	static LocationClient mLocationClient = null;

	/**
	 * Shared listener that init() registers once. The result it stores in myPos is read later by
	 * getMyDistance() and getMyDistanceStr().
	 */
	static BDLocationListener locationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 网络异常或定位条件不足时忽略本次结果
			if(location.getLocType()==BDLocation.TypeNetWorkException||location.getLocType()==BDLocation. TypeCriteriaException ){
				return;
			}
			myPos = location;

			if (onRecvLocation != null) {
				onRecvLocation.onReceiveLocation(location);
			}

			// Stops the client after the first accepted result, so a fresh position needs another
			// start().
			stop();
		}
	};

	public static void start() {
		// init() runs first so the client exists even when start() is the first call.
		init();
		mLocationClient.start();
	}

	public static void stop() {
		init();
		mLocationClient.stop();
	}

	public static BDLocation myPos = null;
	public static BDLocationListener onRecvLocation = null;

	/**
	 * Builds and configures the client only when none exists yet. Later calls do nothing, so the
	 * listener is registered only once.
	 */
	static void init() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(df.getAppContext());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			option.setCoorType("bd09ll");// 设置返回的定位结果坐标系为bd09ll
			option.setScanSpan(5000);// 设置发起定位请求的间隔为5000ms
			option.setIsNeedAddress(true);// 需要地址信息
			option.setNeedDeviceDirect(true);// 需要设备方向结果
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(locationListener);
		}
	}

	/**
	 * x is taken as longitude and y as latitude, since LatLng gets (y, x). getMyDistance() follows
	 * this by passing myPos longitude as x2.
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		LatLng pt1 = new LatLng(y1, x1);
		LatLng pt2 = new LatLng(y2, x2);
		return DistanceUtil.getDistance(pt1, pt2);
	}

	public static double getMyDistance(double x1, double y1) {
		// Returns 0 before any fix, or when x1 is zero or negative, so a missing coordinate reads
		// as distance 0.
		if (myPos == null || x1 <= 0)
			return 0;

		return getDistance(x1, y1, myPos.getLongitude(), myPos.getLatitude());
	}

	public static String getDistanceStr(double x1, double y1, double x2, double y2) {
		LatLng pt1 = new LatLng(y1, x1);
		LatLng pt2 = new LatLng(y2, x2);
		double len = DistanceUtil.getDistance(pt1, pt2);
		// Example: 850 gives "850米" and 1234 gives "1.2千米", while 999.6 stays below 1000 and
		// rounds to "1000米".
		if (len < 1000)
			return String.format("%.0f米", len);
		else
			return String.format("%.1f千米", len / 1000);
	}

	public static String getMyDistanceStr(double x1, double y1) {
		// Returns an empty string before any fix, or when x1 is zero or negative. Otherwise the
		// text is prefixed with three spaces.
		if (myPos == null || x1 <= 0)
			return "";

		return "   " + getDistanceStr(x1, y1, myPos.getLongitude(), myPos.getLatitude());
	}

}
