/*
 * Shows a no-network dialog as soon as the screen is created, and either button ends the screen.
 * The positive button opens the system wireless settings, while the neutral one shows a toast that
 * messages could not be fetched and then closes.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bellerio.haoting.R;

/**
 * Opened by the widget with no network: the same prompt as the launcher's, offering the network
 * settings or to skip.
 */
public class IsNetworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isnetwork);
		new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.noNetWork)
				.setPositiveButton(R.string.netWorkSettingButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent mIntent = new Intent();
								// Naming the package and class explicitly opens that settings
								// screen directly. NEW_TASK is added, and finish() follows so that
								// going back from settings does not return to this empty screen.
								mIntent.setComponent(new ComponentName("com.android.settings",
										"com.android.settings.WirelessSettings"));
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(mIntent);
								finish();
							}
						})
				.setNeutralButton(R.string.skipButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Toast.makeText(IsNetworkActivity.this,
										R.string.toast_noNetWork_getMessageFailure, Toast.LENGTH_SHORT).show();
								finish();
							}
						}).show();
	}
}
