/*
 * Shows the repertoire of one sort, passed in the intent as id and name, and loads it page by page
 * as the user scrolls. loadPage fetches the current page on a worker thread and posts the outcome
 * to mHandler1 on the main thread, which appends the page to the adapter or rolls the page number
 * back. The loading flag, set before each fetch and cleared in the handler, keeps scroll events
 * from starting overlapping fetches. The footer marks that more pages may come and is removed once
 * a short page arrives, which ends paging.
 */
package com.bellerio.haoting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.view.Navigation;
import com.bellerio.haoting.view.SortReperAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortReperActivity extends BaseActivity implements OnItemLongClickListener, OnItemClickListener {
	private Context context;
	private Navigation navigation;
	protected ImageButton backImageButton;
	private SortReperAdapter sortReperAdapter;
	private List<Repertoire> list = new ArrayList<Repertoire>();
	private ListView listView;
	private String name;
	private LayoutInflater mInflater;
	private long id;
	private View loadingView;
	private EndReceiver secondEndReceiver;
	/**
	 * Index of the last visible row, kept up to date by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	private String Tag = "SortReperActivity";
	/**
	 * One-based number of the most recently requested page.
	 */
	private int page = 1;
	private boolean loading;// a page fetch is running

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = mInflater.inflate(R.layout.sort_repert, null);
		loadingView = LayoutInflater.from(context).inflate(R.layout.foot_load, null);
		listView = (ListView) mainView.findViewById(R.id.listView);

		Intent intent = getIntent();

		sortReperAdapter = new SortReperAdapter(context, list);
		// The footer is added before setAdapter because older Android versions throw if a footer
		// is added after the adapter is set. The footer is not a row to tap.
		listView.addFooterView(loadingView, null, false);
		listView.setAdapter(sortReperAdapter);
		mFrameLayout.addView(mainView);
		navigation = (Navigation) mainView.findViewById(R.id.navigation);

		// Falls back to -1 when the intent carries no id; it is then still sent to the server as
		// the string "-1".
		id = intent.getLongExtra("id", -1);
		name = intent.getStringExtra("name");

		navigation.setTitle(name);
		backImageButton = navigation.getBackButton();
		backImageButton.setOnClickListener(this);
		// Requests page 1; every later page is requested only from the scroll listener below.
		loadPage();

		secondEndReceiver = new EndReceiver();
		registerReceiver(secondEndReceiver, new IntentFilter(BroadData.SecondEndReceiver));

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d(Tag, "" + lastItem);
				// The footer sits at position getCount(), so this fires only when the footer is
				// visible and scrolling has stopped. Example: 7 rows put the footer at 7; first
				// visible 3 with 5 visible gives lastItem 7. No second fetch starts while one runs.
				if (lastItem == sortReperAdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !loading) {
					// page is advanced before loadPage reads it.
					page++;
					loadingRela.setVisibility(View.VISIBLE);
					loadPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(secondEndReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Returns false, so long presses are not consumed here.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationUtil.isNotification = false;
		// The detail screen reads the list and position from these static BaseData fields, so both
		// are set before it is started; the adapter's list holds every page loaded so far, so
		// position lines up with it.
		BaseData.lookRepertoireList = sortReperAdapter.getList();
		BaseData.lPosition = position;
		ActivityManager.toRepertoireInfoActivity(context);
	}

	/**
	 * 申请请求
	 */
	public void loadPage() {
		// Set on the calling thread before the worker starts, so a scroll event arriving meanwhile
		// already sees a fetch running.
		loading = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					// Sends id and page as strings, so id 12 and page 3 become "12" and "3". list
					// is overwritten with only this page; the adapter keeps the pages gathered so
					// far.
					list = Api.getRepertoireBySort(id + "", page + "");
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 0;
				}

				mHandler1.sendMessage(message);
			}
		});
		thread.start();
	}

	Handler mHandler1 = new Handler() {
		public void handleMessage(Message message) {
			// Cleared whatever the outcome so the next scroll to the end can fetch again.
			loading = false;
			switch (message.what) {
			case 0:
				// The failed page is asked for again at the next scroll to the end.
				page--;
				Toast.makeText(context, getString(R.string.toast_err), Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Appends the new page to what the adapter already shows instead of replacing it.
				sortReperAdapter.setList(appendList(sortReperAdapter.getList(), list));
				sortReperAdapter.notifyDataSetChanged();
				// A page with fewer than 7 rows is taken as the last. Once the footer is gone,
				// lastItem reaches at most getCount() minus 1, so the scroll check never matches
				// again and no more pages are requested.
				if (list.size() < 7) {
					listView.removeFooterView(loadingView);
				}
				break;
			}
			// Hides the loading indicator that the scroll listener showed, after success and after
			// failure alike.
			loadingRela.setVisibility(View.GONE);
		}
	};

}
