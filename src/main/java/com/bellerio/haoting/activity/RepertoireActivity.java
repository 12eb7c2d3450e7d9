/*
 * Shows a list of Repertoire entries in one of three modes picked from a drop-down menu: a paged
 * online list (btnFlag 0), entries stored locally (1) and collected entries (2). Each load runs on
 * a worker thread and posts a result code to mHandler1, which updates the adapters on the UI
 * thread. Before opening the detail screen, the code writes the active list and the tapped
 * position into BaseData for that screen to read. Broadcast receivers for opening and deleting
 * local entries are registered in onCreate and must be unregistered in onDestroy.
 */
package com.bellerio.haoting.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.dialog.SpinnerDialogAdapter;
import com.bellerio.haoting.util.FileUtil;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.view.CRepertoireListAdapter;
import com.bellerio.haoting.view.LRepertoireListAdapter;
import com.bellerio.haoting.view.RepertoireListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RepertoireActivity extends BaseActivity implements
		OnItemLongClickListener, OnItemClickListener {
	private String Tag = "RepertoireActivity";
	private Context context;
	private DeleteReceiver deleteReceiver;
	private BaseActivity.EndReceiver firstEndReceiver;
	private OkReceiver okReceiver;
	List<Repertoire> localList = new ArrayList<Repertoire>();
	List<Repertoire> localList2 = new ArrayList<Repertoire>();
	public List<Repertoire> goodRepertoireList = new ArrayList<Repertoire>();

	private ListView listView;
	private ImageButton homeBtn, backBtn,
			titleBtn;
	private RepertoireListAdapter repertoireListAdapter;
	private TextView titleTextView;
	private ImageView titleImage;
	private LayoutInflater mInflater;
	private View loadingView;
	private ListView listView2;
	private LRepertoireListAdapter lRepertoireListAdapter;
	private CRepertoireListAdapter cRepertoireListAdapter;
	/**
	 * Current mode: 0 is the online list, 1 is local, 2 is the collection. It equals the menu
	 * position chosen in ListOnItemclick and selects the list used by the click, long-click and
	 * delete code.
	 */
	private int btnFlag = 0;
	/**
	 * One-based page number passed to Api.getRepertoire; it is increased before each fetch
	 * triggered by scrolling.
	 */
	private int page = 1;
	private boolean loading;// a page fetch is running
	/**
	 * Counts menu toggles; an even value means the drop-down is hidden and the next changeDialog
	 * call shows it.
	 */
	private int i = 0;
	private Animation mScaleIn;

	private Animation mScaleOut;
	private LinearLayout mLayout;
	private ListView listView3;
	/**
	 * Parallel to nameImages; an index into either array is the menu position, which is also the
	 * btnFlag value.
	 */
	private int[] names = new int[] { R.string.all, R.string.local,
			R.string.collection };
	private int[] nameImages = new int[] { R.drawable.dialog_item_all,
			R.drawable.dialog_item_bendi, R.drawable.dialog_item_like };
	/**
	 * Created during field initialisation on the UI thread, so it is bound to that thread's looper
	 * and every case below runs there. Code 0 means a failed load, 1 an online page, 2 the local
	 * list and 3 the collection.
	 */
	Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading = false;
				// A failure after the first page is reported as there being no more pages, and the
				// footer is removed so scrolling no longer shows a loader.
				if (page > 1) {
					listView.removeFooterView(loadingView);
					Toast.makeText(context,
							getString(R.string.toast_nopage),
							Toast.LENGTH_LONG).show();
					loadingRela.setVisibility(View.GONE);
				} else
					Toast.makeText(context,
							getString(R.string.toast_err), Toast.LENGTH_LONG)
							.show();
				break;
			case 1:
				loading = false;
				// localList was written by the worker thread before it sent this message, so it
				// holds the page just fetched.
				goodRepertoireList = appendList(
						repertoireListAdapter.getList(), localList);
				BaseData.lookRepertoireList = goodRepertoireList;
				repertoireListAdapter.setList(BaseData.lookRepertoireList);
				repertoireListAdapter.notifyDataSetChanged();
				loadingRela.setVisibility(View.GONE);
				break;
			case 2:
				BaseData.lookRepertoireList = BaseData.lGoodRepertoireList;
				lRepertoireListAdapter = new LRepertoireListAdapter(context,
						BaseData.lGoodRepertoireList);

				listView2.setAdapter(lRepertoireListAdapter);
				break;
			case 3:
				BaseData.lookRepertoireList = BaseData.collectionReperList;
				cRepertoireListAdapter = new CRepertoireListAdapter(context,
						BaseData.collectionReperList);
				listView2.setAdapter(cRepertoireListAdapter);
				break;
			}
		}
	};
	private int lastItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = mInflater.inflate(R.layout.repertoire, null);
		loadingView = LayoutInflater.from(context).inflate(
				R.layout.foot_load, null);
		listView2 = (ListView) mainView.findViewById(R.id.listView2);
		listView = (ListView) mainView.findViewById(R.id.listView);
		homeBtn = (ImageButton) mainView.findViewById(R.id.home);
		backBtn = (ImageButton) mainView.findViewById(R.id.back);
		titleBtn = (ImageButton) mainView.findViewById(R.id.title);
		titleTextView = (TextView) mainView.findViewById(R.id.titleText);
		titleImage = (ImageView) mainView.findViewById(R.id.titleImage);
		homeBtn.getBackground().setAlpha(0);
		homeBtn.setImageResource(R.drawable.homedown);
		backBtn.getBackground().setAlpha(0);
		backBtn.setImageResource(R.drawable.backdown);
		// The footer is added before setAdapter and passed false for isSelectable, so it appears
		// only as a loader and cannot be clicked.
		listView.addFooterView(loadingView, null, false);
		repertoireListAdapter = new RepertoireListAdapter(mContext,
				goodRepertoireList);
		listView.setAdapter(repertoireListAdapter);
		mFrameLayout.addView(mainView);

		if (goodRepertoireList.size() == 0) {
			loadPage();
		}
		listView2.setVisibility(View.GONE);
		listView2.setOnItemClickListener(this);
		listView2.setOnItemLongClickListener(this);

		firstEndReceiver = new BaseActivity.EndReceiver();
		// 注册
		registerReceiver(firstEndReceiver, new IntentFilter(
				BroadData.FirstEndReceiver));

		// From Android 13, RECEIVER_NOT_EXPORTED keeps out these broadcasts from other apps.
		okReceiver = new OkReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(okReceiver, new IntentFilter(BroadData.OkReceiver), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(okReceiver, new IntentFilter(BroadData.OkReceiver));
		}
		deleteReceiver = new DeleteReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deleteReceiver, new IntentFilter(
					BroadData.DeleteReceiver), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deleteReceiver, new IntentFilter(
					BroadData.DeleteReceiver));
		}

		// Together the two callbacks implement infinite scroll: onScroll records the last visible
		// row and the idle-state change checks whether that row is the footer.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(Tag, lastItem + "");
				Log.d(Tag, repertoireListAdapter.getCount() + "");
				// 滚动到底部的加载项时加载下一页, unless a page is still being fetched
				if (lastItem == repertoireListAdapter.getCount()
						&& scrollState == SCROLL_STATE_IDLE && !loading) {
					page++;
					loadingRela.setVisibility(View.VISIBLE);
					loadPage();

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Index of the last visible row. For example, with 10 data rows, first visible row
				// 4 and 7 rows visible, the result is 10, which is the footer's index and equals
				// getCount(), so page 2 is requested.
				lastItem = (firstVisibleItem + visibleItemCount - 1);
				Log.d(Tag, "lastItem" + lastItem);
			}
		});
		listView.setOnItemClickListener(this);

		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(new ClickListener());
		titleBtn.setOnClickListener(new ClickListener());

		mScaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		mScaleOut = AnimationUtils.loadAnimation(this, R.anim.scale_out);
		mLayout = (LinearLayout) findViewById(R.id.mLayout);
		listView3 = new ListView(mContext);
		listView3.setBackgroundResource(R.drawable.dialog_spinner_background);
		listView3.setSelector(R.drawable.dialog_item_down);
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		listView3.setLayoutParams(mParam);
		SpinnerDialogAdapter spinnerDialogAdapter = new SpinnerDialogAdapter(
				context, names, nameImages);
		listView3.setAdapter(spinnerDialogAdapter);
		listView3.setOnItemClickListener(new ListOnItemclick());
	}

	/**
	 * Sets the title from names for menu positions 0 to 2; any other id leaves the title
	 * unchanged.
	 */
	private void initImgBtn(int id) {
		switch (id) {
		case 0:
			titleTextView.setText(names[0]);
			break;
		case 1:
			titleTextView.setText(names[1]);
			break;
		case 2:
			titleTextView.setText(names[2]);
			break;
		}
	}

	@Override
	public void finish() {
		Log.d(Tag, "finish");
		super.finish();
	}

	@Override
	protected void onStop() {
		NotificationUtil.isNotification = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(Tag, "onDestroy");
		// All three receivers registered in onCreate are released here; leaving one registered
		// would leak this activity.
		unregisterReceiver(firstEndReceiver);
		unregisterReceiver(okReceiver);
		unregisterReceiver(deleteReceiver);

		super.onDestroy();
	}

	// 长点击某一个栏目，出来是否删除对话框
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Log.d(Tag, "OnItemLongClickListener");
		// Copied into a final local so the dialog's click listener can read the position after
		// this method returns.
		final int mPosition = position;

		// In the online list a long press does nothing; only local and collected entries can be
		// deleted.
		if (btnFlag == 0) {
		} else {
			String title = "";
			if (btnFlag == 1) {
				title = BaseData.lGoodRepertoireList.get(position).getTitle();
			} else if (btnFlag == 2) {
				title = BaseData.collectionReperList.get(position).getTitle();
			}
			Dialog deleteDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(
							getString(R.string.confirm)
									+ getString(R.string.delete) + "\n" + " “"
									+ title + "”")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The flag is read again when the button is pressed, not when
									// the dialog was built.
									if (btnFlag == 1) {
										repertoireDao
												.delete(BaseData.lGoodRepertoireList
														.get(mPosition).getId());
										String fName = BaseData.lGoodRepertoireList
												.get(mPosition).getMp3();
										// Local entries also delete their audio file; collected
										// entries are removed only from repertoireDao.
										FileUtil.deleteFile("sdcard/haoting/"
												+ fName);
										// Reloading posts code 2 or 3, which rebuilds the
										// listView2 adapter from the refreshed data.
										loadLocal();

									} else if (btnFlag == 2) {
										repertoireDao
												.delete(BaseData.collectionReperList
														.get(mPosition).getId());
										loadCollection();
									}
								}
							})
					.setNeutralButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			deleteDialog.show();
		}
		// Returning false reports the long press as not consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NotificationUtil.isNotification = false;

		switch (btnFlag) {
		case 0:
			// Stores the list and position the detail screen will use; this must happen before it
			// is launched.
			BaseData.lookRepertoireList = goodRepertoireList;
			break;
		case 1:
			BaseData.lookRepertoireList = BaseData.lGoodRepertoireList;
			break;
		case 2:
			BaseData.lookRepertoireList = BaseData.collectionReperList;
			break;
		}
		BaseData.lPosition = position;
		ActivityManager.toRepertoireInfoActivity(context);
	}

	/**
	 * Sets loading before the thread starts, so the scroll listener and the menu do not start a
	 * second fetch until mHandler1 clears the flag.
	 */
	public void loadPage() {
		loading = true;
		new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				try {
					localList = Api.getRepertoire(page);
					msg.what = 1;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				mHandler1.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Type 1 from repertoireDao.getList is treated as the local list; loadCollection uses type 0.
	 */
	public void loadLocal() {
		new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				try {
					BaseData.lGoodRepertoireList = repertoireDao.getList(1);
					msg.what = 2;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				mHandler1.sendMessage(msg);
			}
		}).start();
	}

	public void loadCollection() {
		new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				try {
					BaseData.collectionReperList = repertoireDao.getList(0);
					msg.what = 3;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				mHandler1.sendMessage(msg);
			}
		}).start();
	}

	public class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				changeDialog();
				break;
			case R.id.home:
				RepertoireActivity.this.finish();
				break;
			}

		}
	}

	/**
	 * Toggles the drop-down: on even counts it attaches listView3 and plays the scale-out
	 * animation; on odd counts it plays scale-in and removes the view only when that animation
	 * ends, so the hide animation stays visible.
	 */
	public void changeDialog() {
		if (i % 2 == 0) {
			mLayout.addView(listView3);
			listView3.startAnimation(mScaleOut);
			mScaleOut.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

			});
			titleImage
					.setBackgroundResource(R.drawable.repertoire_top_title_up);
		} else {
			listView3.startAnimation(mScaleIn);
			mScaleIn.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLayout.removeView(listView3);
				}

			});
			titleImage
					.setBackgroundResource(R.drawable.repertoire_top_title_down);
		}
		i++;
	}

	/**
	 * Opens the detail screen for a local entry at the broadcast's position extra, which defaults
	 * to 0 when it is missing.
	 */
	public class OkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			int mPosition = intent.getIntExtra("position", 0);
			BaseData.lookRepertoireList = BaseData.lGoodRepertoireList;
			BaseData.lPosition = mPosition;
			ActivityManager.toRepertoireInfoActivity(RepertoireActivity.this);
		}

	}

	/**
	 * Deletes the local entry at the broadcast's position in the same way as the long-press
	 * dialog, removing its database row and audio file and then reloading the local list.
	 */
	public class DeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int mPosition = intent.getIntExtra("position", 0);
			repertoireDao.delete(BaseData.lGoodRepertoireList.get(mPosition)
					.getId());
			String fName = BaseData.lGoodRepertoireList.get(mPosition).getMp3();
			FileUtil.deleteFile("sdcard/haoting/" + fName);
			loadLocal();

		}

	}

	public class ListOnItemclick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Selecting an item also hides the drop-down, since each call flips its visibility.
			changeDialog();
			titleTextView.setText(names[position]);
			initImgBtn(position);
			if (position == 0) {
				btnFlag = 0;
				// The footer is put back only if an earlier switch to another mode removed it, so
				// it is never added twice.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView, null, false);
				}
				// The first page is fetched only when nothing has loaded yet and no fetch is
				// running; otherwise the adapter is reattached so the list shows what it already
				// holds.
				if (goodRepertoireList.size() <= 0 && !loading) {
					loadPage();
				} else {
					listView.setAdapter(repertoireListAdapter);
				}
				listView.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
			} else if (position == 1) {
				// Local and collected lists are not paged, so the loading footer is taken off the
				// online list.
				listView.removeFooterView(loadingView);
				btnFlag = 1;
				listView.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
				loadLocal();
			} else if (position == 2) {
				listView.removeFooterView(loadingView);
				btnFlag = 2;
				listView.setVisibility(View.GONE);
				listView2.setVisibility(View.VISIBLE);
				loadCollection();

			}
		}

	}
}
