/*
 * Shows a list of sorts loaded off the main thread and opens the chosen sort's repertoire screen.
 * onCreate inflates the list into the base frame, wires the back button and item clicks, starts
 * loadSorts and registers an EndReceiver that onDestroy unregisters. loadSorts replaces the list
 * field on a worker thread and reports through mHandler1, which runs on the main thread and either
 * shows an error toast or hands the new list to the adapter. A tap stores the row's id and name in
 * static fields before navigating.
 */
package com.bellerio.haoting.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Sort;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.view.Navigation;
import com.bellerio.haoting.view.SortListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends BaseActivity implements OnItemClickListener {
	private Navigation navigation;
	protected ImageButton backImageButton;
	private SortListAdapter sortListAdapter;
	private List<Sort> list = new ArrayList<Sort>();
	private ListView sortListView;
	private LayoutInflater mInflater;
	private EndReceiver firstEndReceiver;
	/**
	 * Static, so the last tapped sort's id and name stay readable after this activity is gone, and
	 * each later tap overwrites them.
	 */
	public static long mId;
	public static String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.compere_list, null);
		sortListView = (ListView) view.findViewById(R.id.compere_list);

		// The adapter starts on an empty list, so rows appear only after loadSorts reports success.
		sortListAdapter = new SortListAdapter(SortActivity.this, list);

		sortListView.setAdapter(sortListAdapter);
		mFrameLayout.addView(view);
		sortListView.setOnItemClickListener(this);

		navigation = (Navigation) view.findViewById(R.id.navigation);
		navigation.setTitle(getString(R.string.sort));
		backImageButton = navigation.getBackButton();
		backImageButton.setOnClickListener(this);
		loadSorts();

		firstEndReceiver = new EndReceiver();
		registerReceiver(firstEndReceiver, new IntentFilter(BroadData.FirstEndReceiver));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; Android throws if a receiver that is
		// not registered is unregistered.
		unregisterReceiver(firstEndReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 申请请求
	 */
	public void loadSorts() {
		// Api.getSortNew runs here, off the main thread, and its outcome goes back only through
		// mHandler1, since views may be touched only on the main thread. message.what is 1 on
		// success and 0 on any exception.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					list = Api.getSortNew();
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

	/**
	 * Built with no Looper argument while the activity is constructed, so its messages are handled
	 * on the main thread and the adapter can be updated here.
	 */
	Handler mHandler1 = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				Toast.makeText(mContext, getString(R.string.toast_err), Toast.LENGTH_LONG).show();
				break;
			case 1:
				sortListAdapter.setList(list);
				sortListAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NotificationUtil.isNotification = false;
		// position indexes the loaded list directly because this list view has no header or footer
		// rows to offset it.
		mId = list.get(position).getId();
		name = list.get(position).getName();
		ActivityManager.toSortReperActivity(this, mId, name);

	}
}
