/*
 * Formats the wifi connection's IPv4 address as a dotted string.
 */
package com.bellerio.haoting.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class KeyUtil {

	/**
	 * The wifi address in dotted form; WifiInfo gives it as an int, lowest byte first.
	 */
	public static String getLocalIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		// Shifting by 0, 8, 16 and 24 takes the bytes lowest first. The mask also drops the sign
		// bits that the right shift copies in when the top byte is 128 or more.
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff)
				+ "." + (ip >> 24 & 0xff);
	}
}
