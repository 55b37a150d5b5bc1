/*
 * Sorts the active connection into one of three labels: none when it is absent or disconnected,
 * WiFi, or mobile for any other type.
 */
package com.elridex.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the current connection from the system's connectivity service. "WiFi" is what the
 * auto-cache and image rules test for.
 */
public class NetworkMonitor {
	private ConnectivityManager connectivity;

	public NetworkMonitor(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public String getNetworkType() {
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "无网络";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		return "移动网络";
	}

	/**
	 * Builds the display text from getNetworkType, so the two always agree.
	 */
	public String getNetworkLabel() {
		return "当前网络：" + getNetworkType();
	}
}
