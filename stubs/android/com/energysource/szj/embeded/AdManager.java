package com.energysource.szj.embeded;

/**
 * Stand-in for the ad SDK that the app ships with on a device: that SDK is not served by any
 * registry, so this keeps the one call the app makes. No ads are shown, so there is none to
 * release.
 */
public class AdManager {

	public static void destoryAd() {
	}
}
