/*
 * Shows the repertoire grid and starts playback once a list of repertoires is available. onCreate
 * places the main layout in the frame container, wires the top buttons and grid, may offer a new
 * version, then calls localLoad and setKey. localLoad fills the static list on a worker thread and
 * hands a status code to localHandler, which updates the adapter, the shared BaseData lists and
 * openFlag, and starts the media service. finish stops both services; onDestroy clears openFlag
 * and closes the DAOs.
 */
package com.bellerio.haoting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.energysource.szj.embeded.AdManager;
import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.net.DownHttp;
import com.bellerio.haoting.data.pojo.Key;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.pojo.Version;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.service.TimeService;
import com.bellerio.haoting.util.IsNetworkUtil;
import com.bellerio.haoting.util.KeyUtil;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.util.VersionUtil;
import com.bellerio.haoting.view.BaseSettingAdapter;
import com.bellerio.haoting.view.RepertoireGridAdapter;
import com.bellerio.haoting.widget.Appwidget;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends BaseActivity  implements AdapterView.OnItemClickListener{

	/**
	 * names and nameImages are parallel arrays: index 0 pairs the local label with its icon, index
	 * 1 the collection label with its icon.
	 */
	private int[] names = {R.string.local, R.string.collection};
	private int[] nameImages = { R.drawable.dialog_item_bendi,
			R.drawable.dialog_item_like};
	/**
	 * Main layout view
	 */
	private View mainView;
	/**
	 * Top bar buttons
	 */
	protected ImageButton mImageButton1;
	protected ImageButton mImageButton2;
	protected ImageButton mImageButton3;
	protected TextView  newRepertoire;
	/**
	 * GridView
	 */
	private GridView gridView;
	/**
	 *  the Preferences and Editor
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor2;
	private SharedPreferences sPreferences;
	private SharedPreferences sPreferences2;
	/**
	 * BaseSettingAdapter2
	 */
	protected BaseSettingAdapter baseSettingAdapter2;
	/**
	 * Repertoire adapter
	 */
	private RepertoireGridAdapter repertoireGridAdapter;
	/**
	 * Database operation
	 */
	private SettingDao settingDao;
	/**
	 * repertoire list
	 */
	public static List<Repertoire> list = new ArrayList<Repertoire>();
	/**
	 * the version
	 */
	private Version version = null;
	/**
	 * Filled by setKey, either from the stored string or from Api.getKey.
	 */
	private Key key = null;
	private boolean isInstall = false;
	/**
	 * When true, setKey returns at once and no key request is made.
	 */
	private boolean DEBUG = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		//Gets the repertoire ListActivity View
		mainView = LayoutInflater.from(this).inflate(R.layout.main, null);
		// The inflated layout sits inside the frame container, so the buttons and grid below are
		// looked up on mainView rather than on the activity root.
		mFrameLayout.addView(mainView);
		
		// Top bar buttons
		mImageButton1 = (ImageButton) mainView.findViewById(R.id.base_top_btn01);
		mImageButton2 = (ImageButton) mainView.findViewById(R.id.base_top_btn02);
		mImageButton3 = (ImageButton) mainView.findViewById(R.id.base_top_btn03);
		// Edit Repertoire title
		newRepertoire = (TextView) mainView.findViewById(R.id.new_repertoire);
		// Create a GridView
		gridView = (GridView) mainView.findViewById(R.id.main_gridView);
		
		// Create the repertoire adapter for the list data and set it on the GridView
		repertoireGridAdapter = new RepertoireGridAdapter(mContext, list);
		// The adapter starts with the static list, which may already hold items loaded by
		// LoadDataActivity's thread; localHandler later passes in the loaded list through setList.
		gridView.setAdapter(repertoireGridAdapter);
		// Click a play layout item
		gridView.setOnItemClickListener(this);
		
		//Set the click handler function monitor callers
		mImageButton1.setOnClickListener(new NewOnClickListener());
		mImageButton2.setOnClickListener(new NewOnClickListener());
		mImageButton3.setOnClickListener(new NewOnClickListener());
		
		// Create database operation classes
		settingDao = new SettingDao(mContext);
		
		// The rows are stored in a static field on SettingActivity, so that screen sees the same
		// list read here.
		SettingActivity.settingList = settingDao.getList();
		// Check for a new version if the setting flag is on
		if (SettingActivity.settingList.size() > 0 && SettingActivity.settingList.get(1).getFlag() == 1) {
			try {
				// An exception here leaves version null, so no dialog is built.
				version =  VersionUtil.getVersion(mContext);		
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (version != null) {
				// Ask whether to download the new version
				Dialog versionDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.isversion)
				.setPositiveButton(R.string.down,
						//Set Click Listener 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Toast.makeText(mContext, R.string.downing, Toast.LENGTH_LONG).show();
								// down works on its own thread, so this click callback returns at
								// once.
								down(version.getDownload());
							}
						})
				.setNeutralButton(R.string.skipButton,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int whichButton) {
						dialog.dismiss();
					}
				}).create();
				versionDialog.show();	
			}
		}
		localLoad();
		// isInstall becomes true when any installed package name matches, ignoring case.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);  
		for(int i=0;i<packs.size();i++) {  
		  PackageInfo p = packs.get(i);  
		    if (p.packageName.equalsIgnoreCase("com.qihoo360.mobilesafe")) {
		    	isInstall = true;
			}
		}  
		sPreferences = mContext.getSharedPreferences("install", MODE_PRIVATE);
		if (isInstall) {	        
			sPreferences.getInt("install", 0);
	    }
		// Argument 0 makes setKey try the stored key before asking the server.
		setKey(0);
	}
	
	private void localLoad(){
		new Thread(){
			public void run() {
				Message msg = new Message();
				
				try {
					// A list that is already filled is reused with code 1; only an empty list
					// triggers a request.
					if(list.size() == 0){
						list = Api.getNewList();
					}
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				// The local list from repertoireDao replaces the result when the list is still
				// empty or there is no network (type -1), and the code becomes 2. A failed request
				// leaves the list empty, so it also ends in case 2 rather than 0.
				if(list.size() == 0 || IsNetworkUtil.networkType(mContext) == -1){

					list = repertoireDao.getList(1);
					msg.what = 2;
					
				}
				
				// localHandler was created on the main thread, so handleMessage runs there and may
				// touch the views.
				localHandler.sendMessage(msg);	
			};
		}.start();
	}
	
	private void down(final  String path) {
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				// Download the apk to the SD card
				File file = null;
				try {
					file = new File("sdcard/haoting/");
					DownHttp downHttp = new DownHttp(path);
					InputStream inStream = downHttp.getInputStream();
					File saveFile = new File(file, "Haoting.apk");
					byte buffer[] = new byte[1024];
					 // Writes a number of bytes to the file data
					RandomAccessFile threadfile = new RandomAccessFile(saveFile, "rwd");
					// Truncating first means a new download shorter than an earlier file leaves
					// none of the old bytes at the end; "rwd" writes file content through to
					// storage.
					threadfile.setLength(0);
					while (true) {
						// read returns up to 1024 bytes and -1 at the end; only offset bytes are
						// written, so a final read of 300 bytes writes 300.
						int offset = inStream.read(buffer, 0, 1024);
						if (offset == -1) {
							break;
						}
						threadfile.write(buffer, 0, offset);
					}
					threadfile.close();
					inStream.close();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File file1 = new File("sdcard/haoting/Haoting.apk");
					// The installer opens only for an archive that passes the package and
					// signature check; any other file is deleted and the thread ends.
					if (!isSignedLikeThisApp(file1)) {
						file1.delete();
						return;
					}

					intent.setDataAndType(Uri.fromFile(file1),"application/vnd.android.package-archive");

					// The intent carries FLAG_ACTIVITY_NEW_TASK, set above, before it is started
					// from this worker thread.
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		thread.start();
	}
	
	/**
	 * Returns false when the archive cannot be parsed, carries no signatures, or names another
	 * package. Arrays.equals compares the signature arrays element by element, so count and order
	 * must match.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = mContext.getPackageManager();
		String ownName = mContext.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !ownName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private Handler localHandler = new Handler(){
		public void handleMessage(Message msg){
			// Codes come from localLoad: 0 error, 1 list from the server or already in memory, 2
			// local list.
			switch (msg.what) {
			case 0:
				Toast.makeText( mContext, R.string.toast_err, Toast.LENGTH_LONG).show();
				break;
			case 1:
				BaseData.lookRepertoireList = list;
				newRepertoire.setText(R.string.new_repertoire);
				repertoireGridAdapter.setList(list);
				repertoireGridAdapter.notifyDataSetChanged();
				// openFlag turns true only after the media service starts, so an empty
				// curRepertoireList leaves it false.
				if(BaseData.openFlag == false){
					if(BaseData.curRepertoireList.size() != 0){
						initMediaService();
						BaseData.openFlag = true;
					}	
				}
				
				break;
			case 2:
				newRepertoire.setText(R.string.local_repertoire);
				repertoireGridAdapter.setList(list);
				repertoireGridAdapter.notifyDataSetChanged();
				BaseData.lookRepertoireList = list;
				// The local list also becomes the playing list. Unlike case 1, openFlag is set
				// true even when that list is empty.
				BaseData.curRepertoireList = BaseData.lookRepertoireList;
				if(BaseData.openFlag == false){
					if(BaseData.curRepertoireList.size() != 0){
						initMediaService();
					}	
				}
				BaseData.openFlag = true;
				Intent intent2 = new Intent();
				// Broadcasts Appwidget.start so the widget can react to playback starting.
				intent2.setAction(Appwidget.start);
				mContext.sendBroadcast(intent2);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			quit();
			}
		// Returns false for every key, the back key included, after quit runs.
		return false;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}	
	@Override
	public void finish() {
		// Stops the two services that LoadDataActivity started before the activity itself
		// finishes.
		stopService(new Intent(mContext, CustomMediaService.class));
		stopService(new Intent(mContext, TimeService.class));
		super.finish();
	}
	@Override
	protected void onDestroy() {
		
		// With openFlag false, the next LoadDataActivity launch loads the list again instead of
		// going straight to MainActivity.
		BaseData.openFlag = false;
		if(NotificationUtil.notification != null){
			NotificationUtil.cancelNotification();
		}
		settingDao.close();
		
		repertoireDao.close();
		AdManager.destoryAd();
		super.onDestroy();
		
	}

	/**
	 * 实现GridView 的监听事件,到Repertoireinfo页面
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationUtil.isNotification = false;
		// The info screen reads the list and the clicked position from BaseData.
		BaseData.lookRepertoireList = list;
		BaseData.lPosition = position;
		ActivityManager.toRepertoireInfoActivity(mContext);			
	}
	
	/**
	 * Add key address and other information to obtain a Key to add data to set data requests
	 * @param i
	 */
	public void setKey(int i){
		if (DEBUG) {
			return;
		}
		boolean isSet = true;
		sPreferences2 = mContext.getSharedPreferences("key", MODE_PRIVATE);
		// Gets key
		String keyString = null;
		// With i 0 the stored key is tried; with i 1 it is skipped and a new one is requested, and
		// it is saved when not null.
		if(i == 0){
			keyString = sPreferences2.getString("key", null);
		}
		if(keyString == null){
			try {
				key = Api.getKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(key != null){
				editor2 = sPreferences2.edit();
				editor2.putString("key", key.getKey());
				editor2.commit();
			}
		}else{
			key = new Key();
			key.setKey(keyString);
		}
		
		try {
			//Sets the value and launch data transfer
			key.setVer(VersionUtil.getVersionCode(mContext) + "");
			key.setAddr(KeyUtil.getLocalIpAddress(this));
			key.setNetType(IsNetworkUtil.networkType(this));
			isSet = Api.setKey(key);
		} catch (Exception e) {
			isSet = true;
			e.printStackTrace();
		}
		// A rejection on the first call (i = 0) repeats the call once with i = 1, which fetches a
		// fresh key.
		if(!isSet && i == 0){
			setKey(1);			
		}
	}

	/**
	 * Click handler for the top bar buttons
	 *
	 */
	public class NewOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// Each button opens its screen and then clears isNotification, as onItemClick does.
			case R.id.base_top_btn03:
				ActivityManager.toSortActivity(mContext);
				NotificationUtil.isNotification = false;
				break;
			case R.id.base_top_btn02:
				ActivityManager.toRepertoireActivity(mContext);
				NotificationUtil.isNotification = false;
				break;
			case R.id.base_top_btn01:
				ActivityManager.toCompereActivity(mContext);
				NotificationUtil.isNotification = false;
				break;
			default:
				break;
			}
		}
		
	}
            
}
