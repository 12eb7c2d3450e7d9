package com.bellerio.haoting.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bellerio.haoting.data.BroadData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one of two path lists, picked by action. Commands arrive as BroadData.MediaService
 * broadcasts, and playback pauses while a call is ringing or active.
 */
public class CustomMediaService extends Service {
	/**
	 * Length in seconds passed to CustomPlayer2.startDownloading.
	 */
	public static final long MEDIA_LENGTH_IN_SECONDS = 216;

	private ServiceReceiver serviceReceiver;

	private ArrayList<String> paths;
	private ArrayList<String> paths2;
	private CustomPlayer mCustomPlayer;
	private CustomPlayer2 mCustomPlayer2;
	
	private ArrayList<String> list;
	
	/**
	 * 1 使用 CustomPlayer2 播放 paths，其他值使用 CustomPlayer 播放 paths2
	 */
	private int action;
	

	/**
	 * 空闲状态 1
	 * 播放状态 2
	 * 暂停状态 3
	 *
	 */
	private int status = 1;

	/**
	 * 控制来电时的暂停与恢复
	 */
	private boolean firstCall = true;

	private String TAG = "MediaService";

	private TelephonyManager mTelephonyMgr;

	private TeleListener teleListener;
	
	//通知
	private Intent loadingIntent;
	//媒体文件当前状态
	private int mstatus;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		status = 1;
		
		serviceReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadData.MediaService);		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a runtime receiver must declare whether it is exported.
			// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
			registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(serviceReceiver, filter);
		}
		
	
		loadingIntent = new Intent(BroadData.MediaServiceLoading);
		
		/**
		 * 监听电话状态
		 */
		
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		teleListener = new TeleListener();
		mTelephonyMgr.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		
		super.onCreate();
	}

	class TeleListener extends PhoneStateListener {
		String TAG = "TeleListener";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE: // 电话状态空闲

				Log.e(TAG, "CALL_STATE_IDLE");
				// firstCall is cleared only when a call state pauses playback. When it is true, IDLE
				// pauses a playing (2) state and clears it. When it is false, only a paused (3) state
				// is resumed, and it is set again. RINGING and OFFHOOK pause playback and clear
				// firstCall, so the next IDLE resumes it, while a pause the user made stays.
				if (firstCall) {
					if (status == 2) {
						if( action ==1 ){
							if(mCustomPlayer2 != null && mCustomPlayer2.getMediaPlayer() != null){
								mCustomPlayer2.getMediaPlayer().pause();
							}
						}else{
							if (mCustomPlayer != null) {
								mCustomPlayer.pause();
							}
						}
						status = 3;
						firstCall = false;
					}
				} else {
					if (status == 3) {
						if( action ==1 ){
							if(mCustomPlayer2 != null && mCustomPlayer2.getMediaPlayer() != null){
								mCustomPlayer2.getMediaPlayer().start();
							}
						}else{
							if (mCustomPlayer != null) {
								mCustomPlayer.restart();
							}
						}
						status = 2;
					}
					firstCall = true;
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:

				Log.e(TAG, "CALL_STATE_RINGING");
				if (status == 2) {
					if( action ==1 ){
						if(mCustomPlayer2 != null && mCustomPlayer2.getMediaPlayer() != null){
							mCustomPlayer2.getMediaPlayer().pause();
						}
					}else{
						if (mCustomPlayer != null) {
							mCustomPlayer.pause();
						}
					}
					status = 3;
					firstCall = false;
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				Log.e(TAG, "CALL_STATE_OFFHOOK");
				if (status == 2) {
					if( action ==1 ){
						if(mCustomPlayer2 != null && mCustomPlayer2.getMediaPlayer() != null){
							mCustomPlayer2.getMediaPlayer().pause();
						}
					}else{
						if (mCustomPlayer != null) {
							mCustomPlayer.pause();
						}
					}
					status = 3;
					firstCall = false;
				}
				break;
			}
		}
	}

	public class ServiceReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "ServiceReceiver");
			ArrayList<String> newPaths = intent.getStringArrayListExtra("PATHS");
			ArrayList<String> newPaths2 = intent.getStringArrayListExtra("PATHS2");
			// Both lists are required. A broadcast missing either one is ignored, and the previous
			// paths stay in place.
			if (newPaths == null || newPaths2 == null) {
				return;
			}
			paths = newPaths;
			paths2 = newPaths2;
			// "statu" of -1, which is also the default when it is absent, starts new playback. Any
			// other value toggles pause and resume.
			mstatus = intent.getIntExtra("statu", -1);
			list = intent.getStringArrayListExtra("reper");
			// A toggle keeps the action of the start, so it reaches the player that plays.
			if (mstatus == -1) {
				action = intent.getIntExtra("ACTION",1);
			}
			
			// On a start with a non-empty paths2, the durations of the first entries of both lists
			// are compared. A longer first entry in paths forces action 1. paths must then hold at
			// least one entry.
			if(mstatus == -1 && paths2.size()>0){
				MediaPlayer mMediaPlayer = new MediaPlayer();
				MediaPlayer mMediaPlayer2 = new MediaPlayer();
				
				int total = 0;
				int total2 = 0;
				
				try {
					mMediaPlayer.setDataSource(paths.get(0));
					mMediaPlayer2.setDataSource(paths2.get(0));
					// A duration can only be read once the player is prepared.
					mMediaPlayer.prepare();
					mMediaPlayer2.prepare();
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				total = mMediaPlayer.getDuration();
				total2 = mMediaPlayer2.getDuration();
				
				Log.d("total",total+"");
				Log.d("total2",total2+"");
				
				// The probe players are only used for durations and are released here.
				mMediaPlayer.release();
				mMediaPlayer2.release();
				
				// On a tie, or when paths is shorter, action keeps the broadcast value.
				if(total>total2){
					action = 1;
				}
			}

			Log.d("MediaService",paths.size()+"");
			play();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	public boolean stopService(Intent name) {
		unregisterReceiver(serviceReceiver);
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(serviceReceiver);
		mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		// Close first so the players stop before the references are dropped.
		close();
		mCustomPlayer = null;
		mCustomPlayer2 = null;
		super.onDestroy();
	}
	
	public void close(){
		
		if(mCustomPlayer2 != null){
			mCustomPlayer2.interrupt();
			
			mCustomPlayer2.close();
		}
		
		if (mCustomPlayer != null) {
			mCustomPlayer.close();
		}
	}

	/**
	 * 播放
	 */
	public void play() {
		
		// With mstatus -1, any current playback is stopped and started fresh. Otherwise status 2
		// pauses and status 3 resumes. Status 1 does nothing.
		if(action == 1){
			if(mstatus == -1 ){
				// loading=1 is announced here. CustomPlayer sends loading=0 once playback starts.
				loadingIntent.putExtra("loading", 1);
				sendBroadcast(loadingIntent);
				
				close();
				mCustomPlayer2 = new CustomPlayer2(this);
				mCustomPlayer2.setPath(paths);
				mCustomPlayer2.setList(list);
				try {
					mCustomPlayer2.startDownloading(MEDIA_LENGTH_IN_SECONDS);
				} catch (IOException e) {
					e.printStackTrace();
				}
				status =2;
			}
			else if (status == 2 && mCustomPlayer2.getMediaPlayer() != null) {
				// Toggling needs an earlier start, whose action is kept for it, and does nothing
				// until that start has made its player.
				mCustomPlayer2.getMediaPlayer().pause();
				status = 3;
			} else if (status == 3 && mCustomPlayer2.getMediaPlayer() != null) {
				mCustomPlayer2.getMediaPlayer().start();
				status = 2;
			}
		}
		else{
			if(mstatus == -1){
				status = 2;
				loadingIntent.putExtra("loading", 1);
				sendBroadcast(loadingIntent);
				
				close();
				
				// CustomPlayer is reused after close() resets it, while CustomPlayer2 is rebuilt
				// on every start.
				if( mCustomPlayer == null){
					mCustomPlayer = new CustomPlayer(this);
				}
				mCustomPlayer.setPath(paths2);
				try {
					mCustomPlayer.startMedia();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (status == 2) {
				mCustomPlayer.pause();
				status = 3;
			} else if (status == 3) {
				mCustomPlayer.restart();
				status = 2;
			}
				
		}
		
	}
}
