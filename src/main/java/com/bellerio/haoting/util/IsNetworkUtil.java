/*
 * Classifies the active network for callers. No network, or one that is not connected, gives -1;
 * wifi gives 1; mobile or any other connected type gives 0.
 */
package com.bellerio.haoting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsNetworkUtil {

	/**
	 * -1 with no connected network, 1 on wifi, 0 on any other network.
	 */
	public static int networkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}
}
