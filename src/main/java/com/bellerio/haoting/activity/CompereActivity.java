/*
 * Pages through the compere list, treating 7 rows as a full page, and keeps the loaded rows in the
 * shared BaseData.compereList so a later visit reuses them. The first page is fetched only when
 * that list is empty. Later pages start when the list comes to rest with the loading footer as the
 * last visible row. loadPage fetches on a worker thread into localList and posts to mHandler1,
 * which appends the rows on the UI thread, clears the loading flag and drops the footer when a
 * page comes back short. Tapping a row passes its position to
 * ActivityManager.toCompereReperActivity.
 */
package com.bellerio.haoting.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.bellerio.haoting.ActivityManager;
import com.bellerio.haoting.BaseActivity;
import com.bellerio.haoting.R;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Compere;
import com.bellerio.haoting.data.store.Api;
import com.bellerio.haoting.util.NotificationUtil;
import com.bellerio.haoting.view.CompereListAdapter;
import com.bellerio.haoting.view.Navigation;

import java.util.ArrayList;
import java.util.List;

/**
 * 导师列表
 * CompereActivity
 *
 */
public class CompereActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView compereListView;
	private CompereListAdapter compereListAdapter;// 导师列表适配器
	private LayoutInflater mInflater;
	/**
	 * page is static, so its value outlives this activity and every instance shares it. onCreate
	 * resets it to 1 only when the cached list is empty.
	 */
	public static int page = 1;
	/**
	 * The fetch thread writes this and mHandler1 reads it once the message arrives, so it holds
	 * only the latest page.
	 */
	private List<Compere> localList = new ArrayList<Compere>();//本地存放数据
	protected ImageButton backImageButton;
	private int lastItem;
	private View loadingView;
	private Navigation navigation;// 导航
	private String TAG = "CompereActivity";
	private  EndReceiver firstEndReceiver;
	private boolean loading;// a page fetch is running

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.compere_list, null);
		loadingView=LayoutInflater.from(mContext).inflate(R.layout.foot_load, null);
		compereListView = (ListView) view.findViewById(R.id.compere_list);
		navigation = (Navigation) view.findViewById(R.id.navigation);		
		navigation.setTitle(getString(R.string.all_compere));
		backImageButton = navigation.getBackButton();
		backImageButton.setOnClickListener(this);
		compereListAdapter=new CompereListAdapter(this, BaseData.compereList);
		// A loading footer is added only when the count is a multiple of 7, treated as one full
		// page. This includes 0, so an empty list starts with the footer. It is not a row to tap.
		if (compereListAdapter.getCount()%7==0) {
            compereListView.addFooterView(loadingView, null, false);
		}
		compereListView.setAdapter(compereListAdapter);
		mFrameLayout.addView(view);
		
		compereListView.setOnItemClickListener(this);//添加监听器
		//第一次加载
		if(BaseData.compereList.size()==0){
			page = 1;
			loadPage();
		}
		firstEndReceiver=new EndReceiver();
		registerReceiver(firstEndReceiver, new IntentFilter(BroadData.FirstEndReceiver));
		compereListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("onScrollStateChanged", scrollState+"");
				Log.d("onScrollStateChanged", lastItem+"");				
				// While the footer is attached, its index equals the
				// data size. With 7 rows, the footer is at 7, so lastItem 7 == 7 triggers the next
				// page, unless a page is still being fetched.
				if(lastItem==BaseData.compereList.size()&&scrollState==SCROLL_STATE_IDLE&&!loading){
					// page is raised before the fetch, and mHandler1 lowers it again if the fetch
					// fails.
					page++;
					loadingRela.setVisibility(View.VISIBLE);
					loadPage();					
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, footer included: first row 3 with 5 visible gives
				// 7.
				lastItem=firstVisibleItem + visibleItemCount - 1;
				Log.d("lastItem", firstVisibleItem+"");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. A receiver left registered after destroy is
		// leaked.
		unregisterReceiver(firstEndReceiver);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	Handler mHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Cleared on both outcomes so the next scroll to the end can fetch again.
			loading = false;
			switch (msg.what) {
			case 0:
				// The failed page is asked for again at the next scroll to the end.
				page--;
				loadingRela.setVisibility(View.GONE);
				Toast.makeText(mContext, getString(R.string.toast_err), Toast.LENGTH_LONG).show();
				break;
			case 1:
				Log.d(TAG, localList.size()+"");
				// A page of fewer than 7 rows, say 3, counts as the last one. Without the footer,
				// lastItem can reach at most size - 1, so paging stops.
				if (localList.size()<7) {
					compereListView.removeFooterView(loadingView);
				}
				loadingRela.setVisibility(View.GONE);
				// The result of appendList replaces the shared list and is handed back to the
				// adapter before the refresh.
				BaseData.compereList=appendList(BaseData.compereList, localList);
				compereListAdapter.setList(BaseData.compereList);
				compereListAdapter.notifyDataSetChanged();			
				break;			
			}
		}
	};

	public void loadPage() {
		loading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					localList = Api.getCompere(page);
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 0;
				}
				mHandler1.sendMessage(message);
			}
		}).start();
	}

	// 给列表绑定点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		NotificationUtil.isNotification=false;
		// CompereReperActivity reads the int extra "position" and uses it to look up
		// BaseData.compereList, so row positions must match that list's order.
		ActivityManager.toCompereReperActivity(this, position);
	}
}
