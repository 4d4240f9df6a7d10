/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi), which no package registry serves. It has only
 * the members CSettingActivity calls, and hands location on from Android's own LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Forwards fixes from Android's LocationManager to the listener while the BMapManager is started
 * and a provider is enabled: provider 0 is GPS, any other value the network provider.
 */
public class MKLocationManager {

	private LocationManager m_locationManager = null;
	private LocationListener m_listener = null;
	private String m_provider = null;
	private boolean m_started = false;
	private boolean m_requested = false;

	private android.location.LocationListener m_androidListener = new android.location.LocationListener() {

		public void onLocationChanged(Location location) {

			if (m_listener != null) {
				m_listener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {

		m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {

		m_listener = listener;
		update();
	}

	public void enableProvider(int provider) {

		m_provider = provider == 0 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		update();
	}

	void start() {

		m_started = true;
		update();
	}

	void stop() {

		m_started = false;
		update();
	}

	void destroy() {

		m_started = false;
		update();
		m_listener = null;
	}

	/**
	 * Drops the current request and, when started with a listener and a provider, asks Android
	 * for every fix of that provider on the main looper, handing on its last known fix at once.
	 * A provider the device lacks, or a refused permission, leaves updates off.
	 */
	private void update() {

		if (m_requested) {
			m_locationManager.removeUpdates(m_androidListener);
			m_requested = false;
		}
		if (!m_started || m_listener == null || m_provider == null || m_locationManager == null) {
			return;
		}
		try {
			m_locationManager.requestLocationUpdates(m_provider, 0, 0, m_androidListener, Looper.getMainLooper());
			m_requested = true;
			Location last = m_locationManager.getLastKnownLocation(m_provider);
			if (last != null) {
				m_listener.onLocationChanged(last);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
