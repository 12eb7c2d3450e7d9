/*
 * Shows one compere, taken from BaseData.compereList at the "position" intent extra, with photo,
 * name and text above a paged list of that compere's repertoire. loadPage fetches a page by
 * compere id on a worker thread into curList, and mHandler1 appends it to the adapter's list on
 * the UI thread. The footer stays until a short page or an error, and the scroll listener starts
 * the next page when the list comes to rest on it. The photo loads on its own thread when the
 * compere has no cached bitmap. A row tap or a BroadData.CompereReperAdapter broadcast sets shared
 * BaseData fields and calls ActivityManager.toRepertoireInfoActivity.
 */
package com.bellerio.haoting.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.util.PhotoUtil;
import com.bellerio.haoting.view.CompereReperAdapter;
import com.bellerio.haoting.view.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * 导师拥有曲目列表
 */
public class CompereReperActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView compereReperListView;
	private Compere compere;// 导师
	private CompereReperAdapter compereReperAdapter;// 导师拥有列表仓库适配器
	private LayoutInflater mInflater;
	/**
	 * Starts empty as the adapter's first list, and each fetched page then replaces it. mHandler1
	 * appends it to the adapter's list.
	 */
	private List<Repertoire> curList = new ArrayList<Repertoire>();// 当前数据
	private Navigation navigation;// 导航
	protected ImageButton backImageButton;
	private ImageView compereReperImage;
	private TextView compereReperName, compereReperContent;
	/**
	 * Unlike the compere list, page belongs to each instance and starts at 1 for every compere.
	 */
	private int page = 1;
	private int lastItem = 0;
	/**
	 * Index into BaseData.compereList. The compere lookup, the picture thread and the handler all
	 * use it, so that list must keep its order while this screen is open.
	 */
	private int mPosition;
	private View loadingView;
	private EndReceiver secondEndReceiver;
	private String TAG = "CompereReperActivity";
	private String followersCount;
	private CompereReperHolderReceiver compereReperHolderReceiver;
	private boolean loading;// a page fetch is running

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getIntent().getIntExtra("position", 0);
		// A missing extra gives 0, the first compere; an index past the end of the list makes get
		// throw.
		compere = BaseData.compereList.get(mPosition);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingView = LayoutInflater.from(this).inflate(R.layout.foot_load,
				null);
		View mainView = mInflater.inflate(R.layout.compere_reper_list, null);
		compereReperImage = (ImageView) mainView
				.findViewById(R.id.compere_reper_image);
		compereReperName = (TextView) mainView
				.findViewById(R.id.compere_reper_name);
		compereReperContent = (TextView) mainView
				.findViewById(R.id.compere_reper_content);
		compereReperListView = (ListView) mainView
				.findViewById(R.id.compere_reper_list);
		// The footer is always added here, unlike the list screen. It is removed once a short page
		// or an error arrives. It is not a row to tap.
		compereReperListView.addFooterView(loadingView, null, false);
		navigation = (Navigation) mainView.findViewById(R.id.navigation);
		navigation.setTitle(compere.getName());

		backImageButton = navigation.getBackButton();
		backImageButton.setOnClickListener(this);
		secondEndReceiver = new EndReceiver();
		registerReceiver(secondEndReceiver, new IntentFilter(
				BroadData.SecondEndReceiver));
		// With no cached bitmap, a placeholder is shown first, and loadPicture fetches the real image in
		// the background.
		if (compere.getBitmap() == null) {
			compereReperImage.setImageResource(R.drawable.base_main_img);
			loadPicture();
		} else {
			compereReperImage.setImageBitmap(compere.getBitmap());
		}
		compereReperName.setText(compere.getName());
		compereReperContent.setText(compere.getContent());
		mFrameLayout.addView(mainView);
		// The adapter starts on the empty curList. Rows are not kept between visits, so loadPage
		// below always fetches the first page.
		compereReperAdapter = new CompereReperAdapter(this, curList);
		compereReperListView.setAdapter(compereReperAdapter);
		// 加载首页列表数据
		loadPage();
		compereReperHolderReceiver=new CompereReperHolderReceiver();
		registerReceiver(compereReperHolderReceiver, new IntentFilter(BroadData.CompereReperAdapter));
		compereReperListView.setOnItemClickListener(this);
		// 滑动到底加载动画
		compereReperListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This uses the same footer test as the compere list. lastItem reaches the list
				// size only while the footer is attached and is the last visible row. No second
				// fetch starts while one runs.
				if (lastItem == compereReperAdapter.getList().size()
						&& scrollState == SCROLL_STATE_IDLE && !loading) {
					// page is raised before the fetch. On failure mHandler1 removes the footer, so
					// no later fetch starts from here.
					page++;					
					loadingRela.setVisibility(View.VISIBLE);
					loadPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same index as on the compere list: first row 0 with 8 visible gives 7, which is
				// the footer's index after 7 rows.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	
	
	@Override
	public void finish() {
		Log.i("CompereReper:", "finish");
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(compereReperHolderReceiver);
		// Releases both receivers registered in onCreate; a receiver left registered is leaked.
		unregisterReceiver(secondEndReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base key handling runs first. Back then also closes the screen, and every key
		// returns false.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.finish();
		return false;
	}

	Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loading = false;
				compereReperAdapter.setList(appendList(
						compereReperAdapter.getList(), curList));
				compereReperAdapter.notifyDataSetChanged();
				loadingRela.setVisibility(View.GONE);
				// A page of fewer than 7 rows, for example 4, ends paging: without the footer,
				// lastItem tops out at size - 1.
				if (curList.size()<7) {
					compereReperListView.removeFooterView(loadingView);
				}
				break;
			case 2:
				// Reads the bitmap from the shared entry that loadPicture has just set.
				compereReperImage.setImageBitmap(BaseData.compereList.get(
						mPosition).getBitmap());
				break;
			case 3:
				loading = false;
				Toast.makeText(mContext, getString(R.string.toast_err),
						Toast.LENGTH_LONG).show();
				loadingRela.setVisibility(View.GONE);
				// Removing the footer on error stops further scroll fetches on this screen.
				compereReperListView.removeFooterView(loadingView);
				break;
			}
		}
	};

	// 加载数据
	public void loadPage() {
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// Reads the compere id and page on the worker thread; the result replaces
					// curList rather than adding to it.
					curList = Api.getRepertoireByCompere(compere.getId()+"", page);
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 3;
				}
				mHandler1.sendMessage(message);
			}
		}).start();
	}

	public void loadPicture() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					// The bitmap is stored on the shared compere entry, so a later visit finds it
					// cached and skips loadPicture.
					BaseData.compereList.get(mPosition).setBitmap(
							PhotoUtil.getBitmapByName(BaseData.compereList.get(
									mPosition).getPic(), "sdcard/haoting/"));
					message.what = 2;
				} catch (Exception e) {
					// No picture is no list failure: the placeholder stays and paging goes on.
					e.printStackTrace();
					return;
				}
				mHandler1.sendMessage(message);
			}
		}).start();
	}

	public void loadFollowersCount() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					followersCount = Api.getFollowersCount(BaseData.compereList.get(mPosition).getName());
					message.what = 4;
				} catch (Exception e) {
					e.printStackTrace();
					// A failed lookup leaves followersCount at "0".
					followersCount = "0";
				}
				mHandler1.sendMessage(message);
			}
		}).start();
	}

	// 给列表绑定点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NotificationUtil.isNotification=false;
		// The info screen reads its list and index from BaseData, so both are set before it opens.
		// The list is the adapter's current one, holding every page loaded so far.
		BaseData.lookRepertoireList = compereReperAdapter.getList();
		BaseData.lPosition = position;
		ActivityManager.toRepertoireInfoActivity(mContext);
	}

	/**
	 * 监听导师拥有曲目列表
	 * 
	 * CompereReperHolderReceiver
	 *
	 */
	public class CompereReperHolderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationUtil.isNotification=false;
			// Only the list is replaced here; BaseData.lPosition keeps whatever value it already
			// had.
			BaseData.lookRepertoireList = BaseData.compereReperList;
			ActivityManager.toRepertoireInfoActivity(context);
		}

	}
}
