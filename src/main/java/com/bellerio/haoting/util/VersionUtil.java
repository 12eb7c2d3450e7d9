/*
 * Compares the installed versionCode with the version reported by Api. It also opens system
 * screens to uninstall the package, install an APK file, or change application settings when
 * installs from unknown sources are off.
 */
package com.bellerio.haoting.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.bellerio.haoting.data.pojo.Version;
import com.bellerio.haoting.data.store.Api;

public class VersionUtil {
	static PackageManager packageManager = null;
	static PackageInfo packageInfo = null;

	/**
	 * Returns 0 if the package is not found, so any server version above 0 then counts as newer.
	 */
	public static int getVersionCode(Context mContext)throws Exception {
		int versionInt = 0;
		packageManager = mContext.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(mContext
					.getPackageName(), 0);
			versionInt = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionInt;
	}

	/**
	 * Returns the server Version only when it is strictly higher. For example, installed 5 and
	 * server 6 returns it; installed 6 and server 6 returns null.
	 */
	public static Version getVersion(Context mContext) throws Exception {

		int versionInt = getVersionCode(mContext);
		Version version2 = Api.getVersion();
		if (version2.getVersion() > versionInt) {
			return version2;
		}
		return null;
	}

	/**
	 * 卸载应用
	 * 
	 */
	public static void deleteAPK(Context context) {
		Uri packageURI = Uri.parse("package:com.bellerio.haoting");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(uninstallIntent);
	}

	/**
	 * 安装apk
	 * 
	 */
	public static void installAPk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 判断手机是否允许第三方安装app
	 */
	public static boolean installIf(Context context) {
		boolean canRet = false;
		// A missing setting reads as 0, meaning not allowed. Then the settings screen opens and
		// the method returns false, so the caller can wait before trying the install.
		int result = Settings.Secure.getInt(context.getContentResolver(),
				android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if (result == 0) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
			context.startActivity(intent);

		} else {
			canRet = true;
		}
		return canRet;
	}

}
