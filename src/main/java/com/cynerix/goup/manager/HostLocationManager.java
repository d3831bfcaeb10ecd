/*
 * Tracks the device's latest position from the GPS and network providers and tells registered
 * listeners about each change. setApplicationContext must run before start or stop, since both use
 * the stored context. start registers the two inner listeners, with GPS only when the hardware
 * feature exists. Every location callback goes through the singleton's setLocation, which
 * overwrites both coordinates and then calls each listener. Whichever provider reported last
 * supplies the current values.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.List;

public class HostLocationManager {
	public static final String TAG = "HostLocationManager";
	private static HostLocationManager instance;
	private Context context;
	/**
	 * Both coordinates stay NaN until the first fix, so callers can detect the no-fix case with
	 * Double.isNaN.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	
	/**
	 * The same listener instances are passed to requestLocationUpdates and removeUpdates, so stop
	 * unregisters exactly what start registered.
	 */
	LocationListener gpsLocationListener = new GpsLocationListener();
	LocationListener networkLocationListener = new NetworkLocationListener();
	
	private List<HostLocationListener> listeners = new ArrayList<HostLocationListener>();
	
	public static synchronized HostLocationManager getInstance() {
        if (instance == null) {
            instance = new HostLocationManager();
        }
        return instance;
    }
	
	public void start() {
		boolean hasGps = context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		Log.e(TAG, "hasGps? :" + hasGps);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (hasGps)
		{
			 // A minimum time of 0 ms and a distance of 0 m ask for every update the provider
			 // produces. Android throws SecurityException if location permission has not been
			 // granted.
			 lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, 
					 gpsLocationListener);
		}
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, networkLocationListener);
	}
	
	public void stop() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(gpsLocationListener);
		lm.removeUpdates(networkLocationListener);
	}
	
	public void addListener(HostLocationListener l) {
		// Duplicates are not checked, so a listener added twice is called twice on each update.
		listeners.add(l);
	}
	
	public void setApplicationContext(Context c) {
    	context = c;
    }
	
	/**
	 * Listeners are called synchronously on the calling thread, in the order they were added,
	 * after both fields have been set.
	 */
	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		// The loop walks the list directly, so a listener that calls addListener during the
		// callback would make ArrayList's iterator throw ConcurrentModificationException.
		for (HostLocationListener l: listeners) {
			l.onLocationUpdated();
		}
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	private final class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			DLog.e(TAG, " onGPSLocationChanged:" + loc.getProvider() 
					+ " la:" + loc.getLatitude() 
					+ " lo:" + loc.getLongitude());
			// The GPS and network listeners both feed the same fields, so a later network fix
			// replaces an earlier GPS fix.
			HostLocationManager.getInstance().setLocation(loc.getLatitude(), 
					loc.getLongitude());
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			DLog.e(TAG, " onGPSStatusChanged");
		}
        public void onProviderEnabled(String provider) {
        	DLog.e(TAG, "onGPSProviderEnabled:" + provider);
        }
        public void onProviderDisabled(String provider){
        	DLog.e(TAG, "onProviderDisabled:" + provider);
        }
	}
	
	private final class NetworkLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			DLog.e(TAG, " onNetworkLocationChanged:" + loc.getProvider() 
					+ " la:" + loc.getLatitude() 
					+ " lo:" + loc.getLongitude());
			HostLocationManager.getInstance().setLocation(loc.getLatitude(), 
					loc.getLongitude());
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			DLog.e(TAG, " onNetworkStatusChanged");
		}
        public void onProviderEnabled(String provider) {
        	DLog.e(TAG, "onNetworkProviderEnabled:" + provider);
        }
        public void onProviderDisabled(String provider){
        	DLog.e(TAG, "onNetworkProviderDisabled:" + provider);
        }
	}
}
