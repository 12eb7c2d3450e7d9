/*
 * Shows the details of the item at BaseData.lPosition in the shared static
 * BaseData.lookRepertoireList, and lets the user collect it, play it or download it. onCreate
 * inflates the layout into the base frame, caches the item's thumbnail from sdcard/haoting/, draws
 * the title and image, sets the collection state, and starts the details load. Worker threads fill
 * in the big image and the details, then post to mHandler1, which updates the views on the main
 * thread. The footer icon and the start button copy the list and position between
 * BaseData.lookRepertoireList and BaseData.curRepertoireList, so the views follow whichever item
 * was last copied.
 */
package com.bellerio.haoting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SettingDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.util.FileUtil;
import com.bellerio.haoting.util.IsNetworkUtil;
import com.bellerio.haoting.util.PhotoUtil;
import com.bellerio.haoting.view.Navigation;

import java.util.ArrayList;
import java.util.List;

public class RepertoireInfoActivity extends BaseActivity {

	protected ImageButton backImageButton;

	private Navigation navigation;

	private ImageView bgImageView;

	private TextView titleTXT;

	private TextView nameTXT;

	private ImageButton collectionImg;

	private ImageButton startImg;

	private ImageButton downImg;

	private TextView content;

	private View mainView;

	private Context context;

	private Repertoire repertoire;

	/**
	 * Filled by changedownImg with the type-1 rows whose title matches the viewed item; only its
	 * size is read.
	 */
	private List<Repertoire> localList = new ArrayList<Repertoire>();

	private EndReceiver thirdEndReceiver;

	/**
	 * True when a type-0 row with the viewed item's title exists. It picks the collection icon and
	 * decides whether a click deletes or saves.
	 */
	private boolean clickFlag = false;

	private SettingDao settingDao;

	private String TAG = "CompereInfoActivity";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = RepertoireInfoActivity.this;
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Oncreate");
		mainView = LayoutInflater.from(this).inflate(R.layout.repertoire_info,
				null);
		bgImageView = (ImageView) mainView.findViewById(R.id.reper_info_bg);
		titleTXT = (TextView) mainView.findViewById(R.id.reper_info_title);
		nameTXT = (TextView) mainView.findViewById(R.id.reper_info_name);
		collectionImg = (ImageButton) mainView.findViewById(R.id.reper_info_collection);
		startImg = (ImageButton) mainView.findViewById(R.id.reper_info_start);
		navigation = (Navigation) mainView.findViewById(R.id.navigation);
		downImg = (ImageButton) mainView.findViewById(R.id.reper_info_down);
		content = (TextView) mainView.findViewById(R.id.reper_content);

		collectionImg.setOnClickListener(new NewOnClickListener());
		startImg.setOnClickListener(new NewOnClickListener());
		downImg.setOnClickListener(new NewOnClickListener());
		mFooterIcon.setOnClickListener(new NewOnClickListener());

		// Zero alpha hides each button's background so only its image shows. The collection button
		// starts with the uncollected image until changeByData sets the real state.
		collectionImg.getBackground().setAlpha(0);
		collectionImg.setImageResource(R.drawable.compereinfocollectiondown);
		startImg.getBackground().setAlpha(0);
		startImg.setImageResource(R.drawable.compereinfostartdown);
		downImg.getBackground().setAlpha(0);
		downImg.setImageResource(R.drawable.compereinfodowndown);
		navigation.setTitle(getString(R.string.compere_info));
		backImageButton = navigation.getBackButton();
		backImageButton.setOnClickListener(this);
		mFrameLayout.addView(mainView);
		
		// 从SD中获得图片
		try {
			// The thumbnail is cached on the item through setBitmap so setBigView can draw it. Any
			// failure, including an empty list or an out-of-range lPosition, is printed and the
			// screen opens without it.
			Bitmap bitmap = PhotoUtil.getBitmapByName(
					BaseData.lookRepertoireList.get(BaseData.lPosition)
							.getPic(), "sdcard/haoting/");
			BaseData.lookRepertoireList.get(BaseData.lPosition).setBitmap(
					bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setBigView("1");
		changeByData();
		// Registered here and unregistered in onDestroy; the pair must stay matched, or the
		// unregister call throws.
		thirdEndReceiver = new EndReceiver();
		registerReceiver(thirdEndReceiver, new IntentFilter(
				BroadData.ThirdEndReceiver));
		// Created before initData, which reads the settings through it; onDestroy closes it.
		settingDao = new SettingDao(this);
		changedownImg();
		initData();
	}

	/**
	 * 从SD卡读大图信息
	 */
	public void loadBigFromSD() {
		// Runs on loadBigPicture's worker thread. A null big-picture name stores a null big bitmap on the
		// item.
		String fName = "";
		Bitmap bitmap = null;
		// The directory is prepared before the item's big-picture name is read.
		FileUtil.createFilePath("sdcard/haoting/");
		fName = BaseData.lookRepertoireList.get(BaseData.lPosition).getBigPic();
		if (fName != null)
			bitmap = PhotoUtil.getBitmapByName(fName, "sdcard/haoting/");
		BaseData.lookRepertoireList.get(BaseData.lPosition).setBigBitmap(bitmap);
	}

	/**
	 * The dialog appears only when there is no active network or it is not available. Its positive
	 * button opens the system wireless settings with request code 0, and its neutral button shows
	 * a failure toast and dismisses.
	 */
	public void isNetwork() {
		// 判断是否有网络
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		Dialog noNetworkDialog = null;
		if (info == null || !info.isAvailable()) {
			noNetworkDialog = new AlertDialog.Builder(
					RepertoireInfoActivity.this)
					.setTitle(R.string.prompt)
					.setMessage(R.string.noNetWork)
					.setPositiveButton(R.string.netWorkSettingButton,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 当无网络时设置是否启用无线网络
									Intent mIntent = new Intent("/");
									// This explicit component targets the platform Settings app's
									// wireless screen rather than an intent resolved by action.
									ComponentName comp = new ComponentName("com.android.settings",
											"com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									mIntent.setAction("android.intent.action.VIEW");
									startActivityForResult(mIntent, 0);

								}
							})
					.setNeutralButton(R.string.skipButton,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									Toast
											.makeText(
													RepertoireInfoActivity.this,
													R.string.toast_noNetWork_getMessageFailure,
													Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}).create();
			noNetworkDialog.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Undoes the registration and the DAO opening done in onCreate before the base teardown.
		unregisterReceiver(thirdEndReceiver);
		settingDao.close();
		super.onDestroy();
	}
	
	/**
	 * Built during construction on the main thread, so worker threads post UI work here. 0 shows
	 * an error toast, 1 shows the fetched content, and 2 redraws the big image after the SD load
	 * when it found one; with none, the thumbnail stays and no further load starts.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, getString(R.string.toast_err),
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// loadDetails's thread assigns repertoire before it sends what=1, so it is set by the
				// time this runs.
				content.setText(repertoire.getContent());
				break;
			case 2: {
				if (BaseData.lookRepertoireList.size() > 0
						&& BaseData.lookRepertoireList.get(BaseData.lPosition).getBigBitmap() != null)
					setBigView("4");
			}
				break;
			}
		}
	};

	/**
	 * 加载数据
	 */
	public void loadDetails() {
		// Both paths end with what=1. On any fetch error, the list item itself becomes the
		// repertoire, so the content view shows either the fetched details or whatever content the
		// list item already holds.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The field is written on this worker thread and read on the main thread in
					// mHandler1's case 1, after the message is sent.
					repertoire = Api.getDetailsRepertoire(
							BaseData.lookRepertoireList
									.get(BaseData.lPosition).getId());
				} catch (Exception e) {
					repertoire = BaseData.lookRepertoireList
							.get(BaseData.lPosition);
					e.printStackTrace();
				}
				msg.what = 1;
				mHandler1.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * 加载大图数据
	 */
	public void loadBigPicture() {
		// Sends what=2 after the SD read even when no big image was found; what=0 (error toast)
		// follows only an exception, such as an out-of-range position.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					loadBigFromSD();
					msg.what = 2;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				mHandler1.sendMessage(msg);
			}
		};
		t.start();
	}

	public void finish() {
		Log.d(TAG, "finish");
		super.finish();
	}

	/**
	 * 设置大图内容
	 * 
	 * @param log
	 */
	public void setBigView(String log) {
		// The argument only tags the caller in the log. An empty list updates nothing. The
		// thumbnail is drawn first and the big image replaces it when present; when there is none
		// yet, loadBigPicture is started.
		Log.d(TAG, log);
		if (BaseData.lookRepertoireList.size() > 0) {
			titleTXT.setText(BaseData.lookRepertoireList.get(BaseData.lPosition)
					.getTitle());

			nameTXT.setText(getString(R.string.compere) + ":"
					+ BaseData.lookRepertoireList.get(BaseData.lPosition)
					.getName());

			if (BaseData.lookRepertoireList.get(BaseData.lPosition)
					.getBitmap() != null) {
				Drawable drawable = new BitmapDrawable(
						BaseData.lookRepertoireList
								.get(BaseData.lPosition).getBitmap());
				bgImageView.setBackgroundDrawable(drawable);
			}
			if (BaseData.lookRepertoireList.get(BaseData.lPosition).getBigBitmap() != null) {
				Drawable drawable = new BitmapDrawable(BaseData.lookRepertoireList.get(BaseData.lPosition).getBigBitmap());
				bgImageView.setBackgroundDrawable(drawable);
			} else {
				loadBigPicture();
			}
		}
	}

	/**
	 * Does nothing on an empty list. Otherwise it sets clickFlag to true when any type-0 row
	 * matches the viewed title, then redraws the icon.
	 */
	public void changeByData() {
		if (BaseData.lookRepertoireList.size() != 0) {
			List<Repertoire> list = repertoireDao.getListByName(
					BaseData.lookRepertoireList.get(BaseData.lPosition)
							.getTitle(), 0);
			if (list.size() > 0) {
				clickFlag = true;
			} else {
				clickFlag = false;
			}
			setCollectionBtn();
		}
	}

	/**
	 * Makes the same check for the item at BaseData.mPosition in BaseData.curRepertoireList. It
	 * has no empty-list guard, so that list must hold an item at mPosition.
	 */
	public void changeByData2() {
		List<Repertoire> list = repertoireDao.getListByName(
				BaseData.curRepertoireList.get(BaseData.mPosition).getTitle(),
				0);
		if (list.size() > 0) {
			clickFlag = true;
		} else {
			clickFlag = false;
		}
		setCollectionBtn();
	}

	/**
	 * Both branches clear the background alpha; only the image differs between the collected and
	 * uncollected states.
	 */
	public void setCollectionBtn() {
		if (clickFlag) {
			collectionImg.getBackground().setAlpha(0);
			collectionImg.setImageResource(R.drawable.compereinfocollectionon);
		} else {
			collectionImg.getBackground().setAlpha(0);
			collectionImg.setImageResource(R.drawable.compereinfocollectiondown);
		}
	}

	/**
	 * Serves all four buttons by switching on the view id. Each button gets its own instance, but
	 * the class keeps no state.
	 */
	public class NewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Makes the current list and position the viewed ones, then redraws the title and
			// image, rechecks the collection state and reloads the details.
			case R.id.base_footer_icon: // 右下角的主播节目单图标
				BaseData.lookRepertoireList = BaseData.curRepertoireList;
				BaseData.lPosition = BaseData.mPosition;
				setBigView("base_footer_icon");
				changeByData2();
				loadDetails();

				break;
			case R.id.reper_info_start:
				// Makes the viewed item the current one before initMediaService. After the copy,
				// changedownImg finds equal titles and hides the download button.
				BaseData.curRepertoireList = BaseData.lookRepertoireList;
				BaseData.mPosition = BaseData.lPosition;
				initMediaService();
				changedownImg();
				break;
			case R.id.reper_info_collection:
				// The flag and icon change before the DAO call. Removal deletes by title with type
				// 0, and collecting saves the whole item with type 0, which is the row that
				// changeByData looks for.
				if (clickFlag) {
					clickFlag = false;
					setCollectionBtn();
					repertoireDao.delete(BaseData.lookRepertoireList
							.get(BaseData.lPosition).getTitle(), 0);
					Toast.makeText(mContext,
							R.string.toast_no_collection, Toast.LENGTH_SHORT)
							.show();
				} else {
					clickFlag = true;
					setCollectionBtn();
					repertoireDao.save(BaseData.lookRepertoireList
							.get(BaseData.lPosition), 0);
					Toast.makeText(mContext,
							R.string.toast_collectioned, Toast.LENGTH_SHORT)
							.show();
				}
				mChangeByData();
				break;
			case R.id.reper_info_down:
				Repertoire r = BaseData.lookRepertoireList.get(BaseData.lPosition);
				down(r);
				// The button hides only when networkType returns 1; any other value leaves it
				// visible.
				if(IsNetworkUtil.networkType(mContext)==1){	
					downImg.setVisibility(View.GONE);
				}
				break;
			}
		}

	}

	/**
	 * Loads the settings rows into SettingActivity's static list, which is shared with the
	 * settings screens, before starting the details load.
	 */
	public void initData() {
		SettingActivity.settingList = settingDao.getList();
		loadDetails();
	}

	// 是否改变下载图片
	private void changedownImg() {
		// Both lists must hold items at their positions, or get throws. Example: with no type-1
		// row, a current title of "News" and a viewed title of "news", equalsIgnoreCase matches,
		// so the button is hidden and not clickable.
		localList = repertoireDao.getListByName(
				BaseData.lookRepertoireList
						.get(BaseData.lPosition).getTitle(),
				1);
		if (localList.size() > 0
				|| BaseData.curRepertoireList.get(BaseData.mPosition)
						.getTitle()
						.equalsIgnoreCase(
								BaseData.lookRepertoireList
										.get(BaseData.lPosition).getTitle())) {
			downImg.setVisibility(View.GONE);
			downImg.setClickable(false);
		} else {
			downImg.setVisibility(View.VISIBLE);
			downImg.setClickable(true);
		}
	}

}
