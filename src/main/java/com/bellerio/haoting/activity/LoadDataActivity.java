package com.bellerio.haoting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.format.Time;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.service.TimeService;
import com.bellerio.haoting.util.FileUtil;
import com.bellerio.haoting.util.FormatDate;
import com.bellerio.haoting.util.IsNetworkUtil;
import com.bellerio.haoting.util.PhotoUtil;
import com.bellerio.haoting.util.ZipUtil;

import java.io.InputStream;
import java.util.Random;

/**
 *  Load Activity
 */
public class LoadDataActivity extends Activity{
	private String TAG = "LoadDataActivity";
	private Context mContext;
	private Time t;
	private int year;
	private int month;
	private int day;
	private int weekDay;
	private SharedPreferences sPreferences;
	private SharedPreferences sPreferences2;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor2;
	private ImageView loadImageView;
	// The haoting.server system property points the pictures at another host
	private String root = System.getProperty("haoting.server", "http://media.example") + "/apk/bg/";
	private String[] urls = {"1.png","2.png","3.png"};
	private int num = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(2000, 2000);
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_data);
		// The (int) cast truncates a value in [0, 2), so num is 0 or 1 and is always a valid index
		// into urls.
		num = (int) (Math.random() *2);
		loadImageView = (ImageView) findViewById(R.id.load_img);
		Bitmap bm = PhotoUtil.getBitmapByName2(root + urls[num], "sdcard/haoting/bg/");
		// A null bitmap leaves the layout's own background in place.
		if(bm != null){
			BitmapDrawable bd = new BitmapDrawable(bm);
			loadImageView.setBackgroundDrawable(bd);
		}
		// Get the time
		t = new Time();
		t.setToNow();
		year = t.year;
		// Time.month is zero-based, so 1 is added to get 1 to 12 for the date string and the
		// stored month.
		month = t.month + 1;
		day = t.monthDay;
		weekDay = FormatDate.getWeekDay(year + "-" + month + "-" + day);
		sPreferences2 = mContext.getSharedPreferences("date", MODE_PRIVATE);
		int year1 = sPreferences2.getInt("year", 0);
		int month1 = sPreferences2.getInt("month", 0);
		int day1 = sPreferences2.getInt("day", 0);
		// Refresh the background images on network type 1 if the last refresh is more than 3 days old
		if (IsNetworkUtil.networkType(mContext) == 1 && (year*365*30 + month*30 + day > year1*365*30 + month1 * 30 + day1 +3) ) {
			load();
			// The date is saved as soon as the download thread starts, not when it finishes, so a
			// failed download waits for the next window.
			editor2 = sPreferences2.edit();
			editor2.putInt("year", year);
			editor2.putInt("month", month);
			editor2.putInt("day", day);
			editor2.commit();
		}
		// openFlag true means the main screen was already set up in this process, so the list is
		// not fetched again.
		if (BaseData.openFlag) {
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivity.class);
			startActivity(intent);			
		}else {
			newThread();
		}
		
		// initData runs after navigation is started. Its exceptions are only logged, so the splash
		// still shows.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();			
		}	
	}
	
	@Override
	protected void onRestart() {
		// Returning to the splash makes the same choice as onCreate.
		if (BaseData.openFlag) {
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivity.class);
			startActivity(intent);	
		} else {
			newThread();
		}		
		super.onRestart();
	}
	
	/**
	 * Detection Network Connectivity
	 */
	public void isNetwork(){

		// Determine whether you are connected to the network
		if (IsNetworkUtil.networkType(mContext) != -1) {
		
			if (BaseData.openFlag) {
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				startActivity(intent);			
			}else {
				newThread();
			}
		}else {
			
			// Builder is used to construct AlertDialog
		Dialog noNetworkDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.noNetWork)
						.setPositiveButton(R.string.netWorkSettingButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										
										Intent mIntent = new Intent();
										ComponentName comp = new ComponentName(
												"com.android.settings",
												"com.android.settings.WirelessSettings");
										mIntent.setComponent(comp);
										mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivityForResult(mIntent, 0);
									}
								})
						.setNeutralButton(R.string.skipButton,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	int whichButton) {
										Toast.makeText(LoadDataActivity.this, R.string.toast_noNetWork_getMessageFailure,Toast.LENGTH_SHORT).show();
										ActivityManager.toMainActivity(mContext);
										dialog.dismiss();
									}
								}).create();// Create AlertDialog
			noNetworkDialog.show();
		}
	}
	
	/**
	 * Data initialization
	 * @throws Exception 	
	 */
	public void initData() throws Exception{
		
		// On the first install copy the bundled database into the app's databases folder
		int firstInstall = 0;
		sPreferences = mContext.getSharedPreferences("setting", MODE_PRIVATE);
		firstInstall = sPreferences.getInt("install", 0);
		// 0 means the bundled database has not been copied. The flag is set to 1 only after the
		// copy succeeds, so a failed copy is retried on the next launch, and the services below
		// are not started on that launch.
		if (firstInstall == 0) {
			// Show first installation will be to create an operation database tips				
			Toast.makeText(mContext, R.string.toast_first_down, Toast.LENGTH_SHORT)
					.show();
			InputStream is = getResources().openRawResource(R.raw.haoting);

			String fileName = "haoting.db";
			String path = getDatabasePath(fileName).getParent() + "/";

			// Create a file's path, to create a path in the absence of this
			FileUtil.createFilePath(path);
			
			// Copy the database file stream with the ZipUtil tool
			ZipUtil.copyFile(is, path + fileName);
			
			// The flag is written before the shortcut broadcast, so the shortcut is requested once
			// per install flag.
			editor = sPreferences.edit();
			editor.putInt("install", 1);
			editor.commit();
			Log.d(TAG, "initData");
			// After installation, we created a shortcut
			Intent addIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");// Constants are static Intent: installed shortcut in Launcher
			String myTitle = getString(R.string.app_name);// Shortcuts name
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					R.drawable.icon);// Shortcut icon for the current
															// application icon
			Intent myIntent = new Intent(this,
					LoadDataActivity.class);// Shortcut action piece
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, myTitle);// Set shortcuts
																	// name
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// Set the
																			// shortcut
																			// icon
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);// Set shortcut
																		// action piece

			sendBroadcast(addIntent);// Send the broadcast
		}
		// Start the music player service
		startService(new Intent(mContext, CustomMediaService.class));
		// Start the timing service
		startService(new Intent(mContext, TimeService.class));
	}
	
	/**
	 *  Start a new thread to get newair plays 
	 *
	 */
	public  void newThread(){
		// The list fetch runs off the main thread. The outcome is handed to myMessageHandler as
		// what 1 (success) or 0 (failure).
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				
				try {
					MainActivity.list = Api.getNewList();// Send a request to get the newair
					for (int i = 0; i < MainActivity.list.size() -3; i++) {
						String fName = MainActivity.list.get(i).getPic();
						Bitmap bitmap = null;
						if(fName != null){
							bitmap = PhotoUtil.getBitmap(fName);
						}
						MainActivity.list.get(i).setBitmap(bitmap);
					}
					BaseData.curRepertoireList = MainActivity.list;
					// A random item becomes the starting position and its picture is fetched here,
					// off the main thread; an empty list keeps the position.
					if (MainActivity.list.size() > 0) {
						Random rd = new Random();
						BaseData.mPosition =  rd.nextInt(MainActivity.list.size());
						Bitmap bitmap = Api.getBitMap(MainActivity.list.get(BaseData.mPosition).getPic());
						MainActivity.list.get(BaseData.mPosition).setBitmap(bitmap);
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				try {
					// A fixed 2-second pause keeps the splash visible even when the fetch returns
					// quickly.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This is assigned again so the current list points at MainActivity.list on the
				// failure path too.
				BaseData.curRepertoireList = MainActivity.list;
				myMessageHandler.sendMessage(msg);	
			}
		}).start();
	}
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may show toasts and start activities.
	 */
	Handler myMessageHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, getString(R.string.toast_err), Toast.LENGTH_LONG).show();
				ActivityManager.toMainActivity(mContext);
				finish();
				Thread.currentThread().interrupt();
				break;
			case 1:
				ActivityManager.toMainActivity(mContext);
				finish();
				Thread.currentThread().interrupt();
				break;
				
			default:
				break;
			}
		}
	
	};	
	
	
	/**
	 * Fetches every background image on a separate thread into sdcard/haoting/bg/. Nothing is read
	 * back here.
	 */
	public void load(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Create paths
				FileUtil.createFilePath("sdcard/haoting/bg");
				for (int i = 0; i < urls.length; i++) {
					PhotoUtil.getBitmapByName2(root + urls[i], "sdcard/haoting/bg/");
				}	
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	super.onDestroy();
    }
	
}
