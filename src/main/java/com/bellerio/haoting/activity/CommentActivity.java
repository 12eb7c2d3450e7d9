/*
 * Builds share text for the current repertoire entry and sends it, with that entry's large
 * picture, through SinaUtil.sentPic. onCreate loads the stored accounts through SinaDao and takes
 * the entry at BaseData.mPosition from BaseData.curRepertoireList. It then builds a fixed prefix
 * from string resources and the entry's weibo handle or name and title. The send button adds the
 * typed text to that prefix, and sinaLoad uploads it on a worker thread with the first stored
 * account. The worker reports through mHandler, and the DAO is closed in onDestroy.
 */
package com.bellerio.haoting.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bellerio.haoting.R;
import com.bellerio.haoting.dao.SinaDao;
import com.bellerio.haoting.data.BaseData;
import com.bellerio.haoting.data.pojo.Repertoire;
import com.bellerio.haoting.data.pojo.UserInfo;
import com.bellerio.haoting.util.SinaUtil;
import com.bellerio.haoting.view.Navigation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * 说一说  发微博
 *
 */
public class CommentActivity extends Activity implements View.OnClickListener {
	private Navigation navigation;// 导航
	protected EditText commentEditText;
	protected ImageButton sentImageButton, cancelImageButton,backImageButton,homeImageButton;
	protected Repertoire r;
	protected List<UserInfo> userList = new ArrayList<UserInfo>();
	protected UserInfo userInfo;
	protected String state;
	protected SinaDao sinaDao;
	/**
	 * Starts at 140, and onCreate lowers it by the room the fixed prefix takes.
	 */
	protected int count = 140;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.comment);
		navigation = (Navigation) findViewById(R.id.navigation);
		commentEditText = (EditText) findViewById(R.id.comment_text);
		sentImageButton = (ImageButton) findViewById(R.id.comment_sent);
		cancelImageButton = (ImageButton) findViewById(R.id.comment_cancel);
		navigation.setTitle(this.getString(R.string.menu_comment_sina));
		backImageButton=navigation.getBackButton();
		homeImageButton=navigation.getHomeButton();
		backImageButton.setOnClickListener(this);
		homeImageButton.setOnClickListener(this);
		sentImageButton.setOnClickListener(this);
		cancelImageButton.setOnClickListener(this);
		sinaDao=new SinaDao(this);
		userList=sinaDao.getList();
		// BaseData.mPosition must be a valid index into BaseData.curRepertoireList when this
		// screen opens, or get throws.
		r = BaseData.curRepertoireList.get(BaseData.mPosition);
		
		//新浪分享语
		state=mContext.getString(R.string.sina_statu04);
		// With a weibo handle the prefix mentions it with @; without one, the name is used as a
		// #topic#.
		if(r.getWeibo()==null){
			state+=" #"+r.getName()+"# ";
		}else{
			state+=" @"+r.getWeibo()+" ";
		}
		state+=mContext.getString(R.string.sina_statu05)+r.getTitle()+mContext.getString(R.string.sina_statu06);
		
		// Half the prefix length is subtracted. A 40-character prefix gives 140 - 40/2 = 120, so
		// the hint reads 120 and setMaxEms receives 240.
		count=count-state.length()/2;
		commentEditText.setHint("您还可以输入"+count+"个字...");
		commentEditText.setMaxEms(count*2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_sent:
			// Only the typed text is read here; sinaLoad puts the prefix in state in front of it.
			String statu = commentEditText.getText().toString();
			//新浪微博分享
			sinaLoad(statu);
			break;
		default:
			// Cancel, back and home all close the screen without sending.
			finish();
			break;
		}

	}
	
	/**
	 * The Handler is created on the UI thread, so the sharing thread's result is shown there. 3
	 * shows the success toast and 4 or 5 (an IOException) shows the failure toast.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Toast.makeText(mContext, R.string.sina_share, Toast.LENGTH_LONG)
				.show();
				break;
			case 4:
			case 5:
				Toast.makeText(mContext, R.string.sina_share_false,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Closes the SinaDao opened in onCreate before the activity goes away.
		sinaDao.close();
		super.onDestroy();
	}
	
	public void sinaLoad(final String statu){
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Message message=new Message();
								
				try {
					// Uses the first stored account from the list loaded once in onCreate.
					userInfo=userList.get(0);
					boolean isShare=SinaUtil.sentPic(userInfo,
							 r.getBigPic(), mContext,
							state+statu); 
					 if(!isShare){
						 message.what=4; 
					 }else{
						 message.what=3;
					 }
				} catch (OAuthMessageSignerException e) {
					message.what=4;
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					message.what=4;
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
					message.what=4;
				} catch (IOException e) {
					message.what=5;
					e.printStackTrace();
				}
				mHandler.sendMessage(message);  
			}
		}).start();	
	}
}
