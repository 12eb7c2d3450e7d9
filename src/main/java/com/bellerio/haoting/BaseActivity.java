/*
 * Base screen that shows a shared footer player bar (cover, title, play, next, progress) under a
 * content frame, mFrameLayout, that is left to subclasses, plus a pop-up "more" list for collect,
 * share and comment. Playback state sits in static BaseData fields (current list, position, play
 * flag, progress): the footer reads and writes them, and MediaUtil is asked to play. Receivers
 * registered in onCreate and released in onDestroy keep every open screen in step with progress,
 * next-track, loading, collection and quit broadcasts. Download, cover-loading and share threads
 * report back to the UI thread through mHandler message codes.
 */
package com.bellerio.haoting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.bellerio.haoting.activity.SettingActivity;
import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.dao.SinaDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.net.DownHttp;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.pojo.UserInfo;
import com.bellerio.haoting.service.CustomMediaService;
import com.bellerio.haoting.util.IsNetworkUtil;
import com.bellerio.haoting.util.MediaUtil;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.util.PhotoUtil;
import com.bellerio.haoting.util.SinaUtil;
import com.bellerio.haoting.view.BaseSettingAdapter;
import com.bellerio.haoting.view.TabMenu;
import com.bellerio.haoting.widget.Appwidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {
	protected FrameLayout mFrameLayout;
	// btn 区域
	protected RelativeLayout mLayout;
	protected ZoomButton mFooterIcon;
	protected ImageButton mFooterPlay;
	protected ImageButton mFooterNext;
	protected TextView mFooterTitle;
	protected ImageButton mFooterSetting;
	protected ImageView mFooterSettingImg;// 设置更多按钮指示图
	protected ProgressBar progressBar;
	protected RelativeLayout loadingRela;
	/**
	 * Static, so every screen sees the same track; plays() sets it from BaseData.curRepertoireList
	 * at BaseData.mPosition.
	 */
	public static Repertoire curRepertoire;// 当前播放信息
	protected RepertoireDao repertoireDao = new RepertoireDao(this);
	protected SinaDao sinaDao = new SinaDao(this);
	protected TabMenu tabMenu;// 菜单布局

	protected Intent intent;
	protected Context mContext;
	private String Tag = "BaseActivity";
	protected Animation mScaleIn;
	protected Animation mScaleOut;
	protected ResetReceiver resetReceiver;
	protected ServiceReceiver serviceReceiver;
	protected EndReceiver endReceiver;
	protected LoadingReceiver loadingReceiver;
	protected CollectionReceiver collectionReceiver;
	protected UserInfo userInfo = new UserInfo();
	protected List<UserInfo> userList = new ArrayList<UserInfo>();
	/**
	 * Static across all instances: quit() sets it so finish() sends the widget close broadcast and
	 * onStop skips the widget refresh; onCreate clears it again.
	 */
	private static boolean mWidgetCloseFlag = false;
	/**
	 * images, titles and titles2 are parallel arrays whose index matches the list positions
	 * handled in ListViewOnListener: 0 collect, 1 share, 2 comment. titles2 differs only in the
	 * first label and is used when the track is already collected.
	 */
	protected int[] images = { R.drawable.base_setting_shoucang,
			R.drawable.base_setting_share, R.drawable.base_setting_comment };
	protected int[] titles = { R.string.collection2, R.string.share,
			R.string.comment };
	protected int[] titles2 = { R.string.collectioned, R.string.share,
			R.string.comment };
	protected BaseSettingAdapter baseSettingAdapter;
	protected ListView mListView;
	/**
	 * mClickFlag mirrors whether the current track has a collection row (type 0); count is the
	 * open/close toggle for the more panel, and its parity decides which way the next
	 * changeSettingDialog call goes.
	 */
	protected boolean mClickFlag = false;
	protected boolean settingFlag = false;
	protected int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.base);
		mContext = this;
		// 初始当前页内容
		mFrameLayout = (FrameLayout) findViewById(R.id.base_main);
		// 初始化按钮区域
		mLayout = (RelativeLayout) findViewById(R.id.base_dialog_btn);
		mFooterPlay = (ImageButton) findViewById(R.id.base_footer_play);
		mFooterNext = (ImageButton) findViewById(R.id.base_footer_next);
		mFooterSetting = (ImageButton) findViewById(R.id.base_dialog_setting);
		mFooterIcon = (ZoomButton) findViewById(R.id.base_footer_icon);
		mFooterTitle = (TextView) findViewById(R.id.base_footer_title);
		mFooterSettingImg = (ImageView) findViewById(R.id.base_footer_image);
		mScaleIn = AnimationUtils.loadAnimation(BaseActivity.this,
				R.anim.scale_setting_in);
		mScaleOut = AnimationUtils.loadAnimation(BaseActivity.this,
				R.anim.scale_setting_out);
		mListView = new ListView(mContext);
		mListView.setBackgroundResource(R.drawable.base_setting_bg);
		mListView.setSelector(R.drawable.base_setting_down);
		RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(mParam);

		progressBar = (ProgressBar) findViewById(R.id.base_footer_downloadbar);
		loadingRela = (RelativeLayout) findViewById(R.id.loading_rela);

		mFooterIcon.setOnClickListener(this);
		mFooterPlay.setOnClickListener(this);
		mFooterNext.setOnClickListener(this);
		mFooterSetting.setOnClickListener(this);

		// Alpha 0 hides the button background so only the image shows; the same is done for
		// mFooterPlay each time its image changes.
		mFooterNext.getBackground().setAlpha(0);
		mFooterNext.setImageResource(R.drawable.nextdown);
		// setFooterPlay ends in mChangeByData, which runs before baseSettingAdapter exists;
		// setMenuCollectionBtn's null check covers this call.
		setFooterPlay();

		baseSettingAdapter = new BaseSettingAdapter(mContext, images, titles);
		mListView.setAdapter(baseSettingAdapter);

		// 底部按钮init
		tabMenu = new TabMenu(BaseActivity.this, new TitleClickEvent(), 0,
				R.style.PopupAnimation);

		// 注册接收器，当前播放信息改变时接收
		serviceReceiver = new ServiceReceiver();
		// Every receiver registered here must be unregistered in onDestroy; adding one means
		// adding its unregisterReceiver there too.
		registerReceiver(serviceReceiver, new IntentFilter(
				BroadData.MainActivityProgress));
		resetReceiver = new ResetReceiver();
		registerReceiver(resetReceiver, new IntentFilter(
				BroadData.MainActivityPosition));
		// 注册退出广播
		endReceiver = new EndReceiver();
		registerReceiver(endReceiver, new IntentFilter(BroadData.BaseFinish));
		// 注册服务加载状态广播
		loadingReceiver = new LoadingReceiver();
		registerReceiver(loadingReceiver, new IntentFilter(
				BroadData.MediaServiceLoading));
		// 注册收藏广播
		collectionReceiver = new CollectionReceiver();
		registerReceiver(collectionReceiver, new IntentFilter(BroadData.CollectionReceiver));
		mWidgetCloseFlag = false;
		mListView.setOnItemClickListener(new ListViewOnListener());
		// Refreshes mClickFlag and the collect label now that the adapter exists.
		mChangeByData();
	}

	@Override
	protected void onResume() {
		Log.i("BaseActivity", "onResume");
		if (NotificationUtil.notification != null) {
			// Removes the notification that onStop posts, so it only shows while no screen is in
			// the foreground.
			NotificationUtil.nm.cancel(NotificationUtil.notification_id);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		setFooterPlay();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		NotificationUtil.buildNotification(mContext);
	    // After a quit the widget gets the close broadcast from finish() instead of this refresh.
	    if (!mWidgetCloseFlag) {
	    	Intent sendIntent = new Intent(BroadData.WidgetBroad);
			sendBroadcast(sendIntent);
		}
		
		super.onStop();
	}
	
	@Override
	public void finish() {
		if (mWidgetCloseFlag) {
			Intent intent = new Intent();
			intent.setAction(Appwidget.close);
			mContext.sendBroadcast(intent);
		
		}
		
		super.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NotificationUtil.isNotification = false;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.d(Tag, "onDestroy");
		unregisterReceiver(resetReceiver);
		unregisterReceiver(serviceReceiver);
		unregisterReceiver(this.endReceiver);
		unregisterReceiver(this.loadingReceiver);
		unregisterReceiver(this.collectionReceiver);
		repertoireDao.close();
		sinaDao.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One placeholder item so the menu key leads to onMenuOpened; the system menu itself never
		// appears, because onMenuOpened returns false.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (tabMenu != null) {
			if (tabMenu.isShowing()) {
				tabMenu.dismiss();
			} else {
				tabMenu.showAtLocation((View) this.findViewById(R.id.base),
						Gravity.BOTTOM, 0, 0);
			}
		}

		return false;// 返回为true 则显示系统menu
	}

	/**
	 * Downloads only when the track has no stored row of type 1 and the network type is 1.
	 * Otherwise it just toasts: success if a row exists, error if not. Work runs on a new thread,
	 * and the result arrives as mHandler code 2 (done) or 0 (failed).
	 */
	public void down(final Repertoire repertoire) {
		List<Repertoire> list = repertoireDao.getListByName(
				repertoire.getTitle(), 1);
		if (list.size() == 0
				&& IsNetworkUtil
						.networkType(mContext) == 1) {
			Toast.makeText(mContext, R.string.toast_down_notice, Toast.LENGTH_SHORT).show();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File filename = new File("sdcard/haoting/");
						int fileDownSize = 0;
						String fName1 = repertoire.getMp3();
						String fName2 = repertoire.getMp32();
						String fName3 = repertoire.getMp33();
						List<String> list = new ArrayList<String>();

						// Empty URLs are skipped. A null field throws here, lands in the catch and
						// ends as code 0.
						if (fName1.length() > 0) {
							list.add(fName1);
						}
						if (fName2.length() > 0) {
							list.add(fName2);
						}
						if (fName3.length() > 0) {
							list.add(fName3);
						}
						for (String fNameList : list) {
							fileDownSize = 0;
							DownHttp downHttp = new DownHttp(fNameList);
							InputStream inStream = downHttp.getInputStream();
							int fileSize = downHttp.getFileLength();
							// Local name is the last path segment in lower case, e.g.
							// "a/b/Song.MP3" saves as "song.mp3" under sdcard/haoting/.
							String end = fNameList.substring(fNameList
									.lastIndexOf("/") + 1, fNameList.length())
									.toLowerCase();
							File saveFile = new File(filename, end);
							byte[] buffer = new byte[1024];
							RandomAccessFile threadfile = new RandomAccessFile(
									saveFile, "rwd");
							// Truncates any earlier copy so a repeated download starts from zero.
							threadfile.setLength(0);
							for (;;) {
								int offset = inStream.read(buffer, 0, 1024);
								if (offset == -1) {
									threadfile.close();
									inStream.close();
									break;
								}
								// Progress broadcasts use the lower-case file name as their
								// action, so a listener must register for that exact name. Each
								// 1024-byte chunk sends one with the running total and the
								// server's length.
								Intent intent = new Intent(end);
								threadfile.write(buffer, 0, offset);
								fileDownSize += offset;
								intent.putExtra("fileDownSize", fileDownSize);
								intent.putExtra("fileSize", fileSize);
								sendBroadcast(intent);
								Log.d("down", "filetotal:" + fileSize + ","
										+ "size:" + fileDownSize);
							}
						}
						// 添加到sql
						repertoireDao.save(repertoire, 1);
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(0);
					}
				}
			});
			thread.start();
		} else {
			// Stored already: done. Not stored and not on wifi: nothing is downloaded.
			Toast.makeText(mContext, list.size() == 0 ? R.string.toast_err
					: R.string.toast_down_success, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Codes: 0 error,
	 * 1 cover loaded, 2 download done, 3 share sent, 4 share failed, 5 already shared.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, getString(R.string.toast_err), Toast.LENGTH_LONG)
						.show();
				break;
			case 1:
				// Reads the bitmap that load() stored on the item at the current position.
				mFooterIcon.setImageBitmap(BaseData.curRepertoireList.get(
						BaseData.mPosition).getBitmap());
				break;
			case 2:
				Toast.makeText(mContext,
						getString(R.string.toast_down_success), Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(mContext, R.string.sina_share, Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(mContext, R.string.sina_share_false, Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(mContext, R.string.sina_shared, Toast.LENGTH_LONG).show();// 已经分享此歌曲
				break;
			}
		}
	};

	// 菜单点击事件
	class TitleClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			// Clearing this on every menu action matches the back, key and quit paths, which all
			// reset it before leaving or switching screens.
			NotificationUtil.isNotification = false;
			switch (v.getId()) {
			case R.id.menu_img01: {
				ActivityManager.toSettingActivity(mContext);
				break;
			}
			case R.id.menu_img02: {
				ActivityManager.toCallUsActivity(mContext);
				break;
			}
			case R.id.menu_img03: {
				ActivityManager.toAboutActivity(mContext);
				break;
			}
			case R.id.menu_img04: {
				quit();
				break;
			}
			}
			tabMenu.dismiss();
		}
	};

	protected void quit() {
		new AlertDialog.Builder(this).setTitle(R.string.menu_quit).setMessage(
				R.string.quit_confirm).setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						NotificationUtil.isNotification = false;
						// Every BaseActivity's EndReceiver hears this and finishes, closing all
						// open screens at once.
						Intent sendIntent = new Intent(BroadData.BaseFinish);
						sendBroadcast(sendIntent);
						BaseData.openFlag = false;
						mWidgetCloseFlag = true;
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	public void load() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					// Loads the current track's cover by its pic name from sdcard/haoting/ and
					// caches it on the item, so the next plays() can use it without loading again.
					BaseData.curRepertoireList.get(BaseData.mPosition)
							.setBitmap(
									PhotoUtil
											.getBitmapByName(BaseData.curRepertoireList
													.get(BaseData.mPosition)
													.getPic(), "sdcard/haoting/"));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Needs userList to hold at least one account; the callers in ListViewOnListener load it from
	 * sinaDao and only call this when it is not empty. statu is appended at the end of the text.
	 */
	public void sinaLoad(final String statu) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				try {
					userInfo = userList.get(0);
					Repertoire r = BaseData.curRepertoireList
							.get(BaseData.mPosition);
					String state = mContext.getString(R.string.sina_statu01);
					// Example: with no weibo handle the text is sina_statu01 + " #Name# " +
					// sina_statu02 + title + sina_statu03 + statu; with a handle, " @handle "
					// replaces the hashtag part.
					if (r.getWeibo() == null) {
						state += " #" + r.getName() + "# ";
					} else {
						state += " @" + r.getWeibo() + " ";
					}
					state += mContext.getString(R.string.sina_statu02)
							+ r.getTitle()
							+ mContext.getString(R.string.sina_statu03);
					state += statu;
					boolean flag = SinaUtil.sentPic(userInfo, r.getBigPic(),
							mContext, state);
					if (!flag) {
						msg.what = 4;// 分享失败
					}
				} catch (OAuthMessageSignerException e) {
					msg.what = 4;
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					msg.what = 4;
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
					msg.what = 4;// 分享失败
				} catch (IOException e) {
					msg.what = 5;// 已经分享此歌曲
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public class ListViewOnListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0: {
				// Position 0 toggles the collection row (type 0) for the current track and flips
				// mClickFlag to match.
				if (mClickFlag) {// 取消收藏
					mClickFlag = false;
					repertoireDao.delete(BaseData.curRepertoireList.get(
							BaseData.mPosition).getTitle(), 0);
					Toast.makeText(mContext, R.string.toast_no_collection, Toast.LENGTH_SHORT)
							.show();
				} else {// 收藏
					mClickFlag = true;
					repertoireDao.save(BaseData.curRepertoireList
							.get(BaseData.mPosition), 0);
					Toast.makeText(mContext, R.string.toast_collectioned, Toast.LENGTH_SHORT)
							.show();
				}
				// 发送收藏广播
				Intent i = new Intent(BroadData.CollectionReceiver);
				mContext.sendBroadcast(i);
				mChangeByData();
				break;
			}
			case 1: {
				// The account list is read from sinaDao only while the cached list is empty; with
				// still no account the user goes to the account screen instead.
				if (userList.size() == 0) {
					userList = sinaDao.getList();
				}
				if (userList.size() == 0) {// 没有添加微博信息
					ActivityManager.toSinaActivity(mContext);
				} else {
					Toast.makeText(mContext, R.string.sina_shareing, Toast.LENGTH_LONG).show();// 正在提交
					sinaLoad("");
				}
				break;
			}
			case 2: {
				if (userList.size() == 0) {
					userList = sinaDao.getList();
				}
				if (userList.size() == 0) {// 没有添加微博信息
					ActivityManager.toSinaActivity(mContext);
				} else {
					ActivityManager.toCommentActivity(mContext);
				}
				NotificationUtil.isNotification = false;
				break;
			}
			}
			// Any item click flips the panel via changeSettingDialog.
			settingFlag = false;
			changeSettingDialog();
		}
	}

	// 按钮点击事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_footer_icon: {
			NotificationUtil.isNotification = false;
			// Copies the playing list and position into the look fields that the info screen
			// reads.
			BaseData.lookRepertoireList = BaseData.curRepertoireList;
			BaseData.lPosition = BaseData.mPosition;
			ActivityManager.toRepertoireInfoActivity(mContext);
			break;
		}
		case R.id.base_footer_play: {
			// BaseData.clickFlag true means playing: this branch flips it and shows the start
			// image when it was playing, the stop image when it was not.
			MediaUtil.plays(mContext, 1);
			if (BaseData.clickFlag) {// 停止
				mFooterPlay.getBackground().setAlpha(0);
				mFooterPlay.setImageResource(R.drawable.startdown);
				BaseData.clickFlag = false;
			} else {// 播放
				mFooterPlay.getBackground().setAlpha(0);
				mFooterPlay.setImageResource(R.drawable.stopdown);
				BaseData.clickFlag = true;
			}
			break;
		}
		case R.id.base_footer_next: {
			Log.i("baseActivity:", "base_footer_next");
			resetMediaService();
			// 更新收藏与分享菜单标题
			mChangeByData();
			break;
		}
		case R.id.base_dialog_setting: {
			// settingFlag is flipped but the panel direction itself follows the parity of count in
			// changeSettingDialog.
			settingFlag = !settingFlag;
			mChangeByData();
			changeSettingDialog();
			break;
		}
		case R.id.back: {
			NotificationUtil.isNotification = false;
			finish();
			break;
		}

		}
	}

	// 切换到下一首并播放
	public void resetMediaService() {
		// Wraps to the start: with 3 tracks and mPosition 2, 3 > 3 fails and position goes back to
		// 0.
		if (BaseData.curRepertoireList.size() != 0) {
			if (BaseData.curRepertoireList.size() > BaseData.mPosition + 1) {
				BaseData.mPosition++;
			} else {
				BaseData.mPosition = 0;
			}
			plays();
			mFooterPlay.getBackground().setAlpha(0);
			mFooterPlay.setImageResource(R.drawable.stop_down);
		} else {
			Toast.makeText(mContext, R.string.toast_err, Toast.LENGTH_SHORT).show();
		}
	}

	// 播放并更新底部按钮
	public void initMediaService() {
		plays();
		setFooterPlay();
	}

	public void plays() {
		// Throws if curRepertoireList is empty; resetMediaService checks the size before calling,
		// initMediaService does not.
		curRepertoire = BaseData.curRepertoireList.get(BaseData.mPosition);

		// A track whose mp3 is null, empty or the text "null" is not played; only an error toast
		// shows.
		if (!"null".equals(curRepertoire.getMp3()) && curRepertoire.getMp3() != null
				&& !"".equals(curRepertoire.getMp3())) {
			mFooterTitle.setText(curRepertoire.getName());
			if (curRepertoire.getBitmap() != null) {
				mFooterIcon.setImageBitmap(curRepertoire.getBitmap());
			} else {
				// 加载bitmap
				load();
			}
			// Marked playing before the network check, so with the wifi-only setting and no type-1
			// network the flag is true although only a toast is shown.
			BaseData.clickFlag = true;
			// Setting flag 1 means play only when the network type equals 1; any other flag plays
			// at once.
			if (SettingActivity.settingList.get(0).getFlag() == 1) {
				if (SettingActivity.settingList.get(0).getFlag() == IsNetworkUtil
						.networkType(mContext)) {// wifi播放
					// 直接播放
					MediaUtil.plays(mContext, -1);
				} else {
					Toast.makeText(mContext, R.string.toast_wifi, Toast.LENGTH_SHORT).show();
				}
			} else {
				// 直接播放
				MediaUtil.plays(mContext, -1);
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.toast_err), Toast.LENGTH_LONG)
					.show();
		}
	}

	protected void setFooterPlay() {
		// Cover and title are only set when a list exists; progress and play image always come
		// from BaseData.
		mFooterIcon.setBackgroundResource(R.drawable.base_main_bg);
		if (BaseData.curRepertoireList.size() != 0) {
			mFooterIcon.setImageBitmap(BaseData.curRepertoireList.get(
					BaseData.mPosition).getBitmap());
			mFooterTitle.setText(BaseData.curRepertoireList
					.get(BaseData.mPosition).getName());
		}
		progressBar.setMax(BaseData.total);
		progressBar.setProgress(BaseData.position);
		if (BaseData.clickFlag) {// 停止
			mFooterPlay.getBackground().setAlpha(0);
			mFooterPlay.setImageResource(R.drawable.stopdown);
		} else {// 播放
			mFooterPlay.getBackground().setAlpha(0);
			mFooterPlay.setImageResource(R.drawable.startdown);
		}
		mChangeByData();
	}

	// 根据是否收藏更改 按钮状态
	public void mChangeByData() {
		// Starts empty so an empty playlist counts as not collected.
		List<Repertoire> list = new ArrayList<Repertoire>();
		if (BaseData.curRepertoireList.size() > 0) {
			list = repertoireDao.getListByName(
					BaseData.curRepertoireList.get(BaseData.mPosition)
							.getTitle(), 0);
		}
		if (list.size() > 0) {// 已经收藏
			mClickFlag = true;
		} else {
			mClickFlag = false;
		}
		setMenuCollectionBtn();
	}

	public void setMenuCollectionBtn() {
		if (baseSettingAdapter != null) {
			if (mClickFlag) {// 已经收藏
				// A new adapter is built and set each time, since the first label differs between
				// titles and titles2.
				baseSettingAdapter = new BaseSettingAdapter(mContext, images,
						titles2);
			} else {// 没有收藏
				baseSettingAdapter = new BaseSettingAdapter(mContext, images,
						titles);
			}
			mListView.setAdapter(baseSettingAdapter);
		}

	}

	// 修改更多框显示或隐藏
	public void changeSettingDialog() {
		// Even count adds the list and animates it in with mScaleOut; odd count animates with
		// mScaleIn and removes the view when that animation ends. Example: count 0 opens, 1
		// closes, 2 opens again.
		if (count % 2 == 0) {
			mLayout.addView(mListView);
			mListView.startAnimation(mScaleOut);
			mScaleOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mFooterSettingImg
					.setBackgroundResource(R.drawable.repertoire_top_title_down);
		} else {
			mListView.startAnimation(mScaleIn);
			mScaleIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.removeView(mListView);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mFooterSettingImg
					.setBackgroundResource(R.drawable.repertoire_top_title_up);
		}
		count++;
	}

	// 接收播放进度 更新底部进度条
	public class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras read as 0, which empties the bar; the values are also kept in
			// BaseData so setFooterPlay can restore them on restart.
			BaseData.total = intent.getIntExtra("total", 0);
			BaseData.position = intent.getIntExtra("position", 0);
			// 设置总歌时长
			progressBar.setMax(BaseData.total);
			progressBar.setProgress(BaseData.position);
		}
	}

	// 收到广播后播放下一首
	public class ResetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Advances to the next track exactly as the footer next button does, minus the
			// collection refresh.
			resetMediaService();
		}
	}

	// 释放
	public void stopService() {
		// Shadows Activity.stopService(Intent) by name only; it stops CustomMediaService.
		stopService(new Intent(this, CustomMediaService.class));
	}

	// 添加
	public List appendList(List list1, List list2) {
		for (Object obj : list2) {
			list1.add(obj);
		}
		return list1;
	}

	// 退出
	public class EndReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			NotificationUtil.isNotification = false;
			finish();
		}
	}

	public class LoadingReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Only 1 shows the loading overlay; 0 or a missing extra hides it, and any other value
			// leaves it as it is.
			int loading = intent.getIntExtra("loading", 0);
			switch (loading) {
			case 0: {
				loadingRela.setVisibility(View.GONE);
				break;
			}
			case 1: {
				loadingRela.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	}

	// 收藏改变
	public class CollectionReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Re-reads the collection state for the current track so the collect label follows
			// changes made on any screen.
			mChangeByData();
		}
	}
}
