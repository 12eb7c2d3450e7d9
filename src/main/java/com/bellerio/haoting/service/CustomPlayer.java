/*
 * Plays one entry of a path list on a single reused MediaPlayer and broadcasts its progress every
 * second. CustomMediaService calls setPath, then startMedia after close. pause and restart act on
 * the same player. close cancels the progress timer, then stops and resets the player so it can
 * take a new source.
 */
package com.bellerio.haoting.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.bellerio.haoting.data.BroadData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CustomPlayer {

	private MediaPlayer mMediaPlayer;

	private Timer mTimer;
	private TimerTask mTimerTask;

	private Context mContext;

	private ArrayList<String> mpaths;
	/**
	 * Index into mpaths. Completion sets it back to 0 and nothing shown raises it, so the first
	 * entry is the one played.
	 */
	private int pathNum = 0;

	/**
	 * total and position hold milliseconds from MediaPlayer. second holds the whole seconds left,
	 * used to build the time text.
	 */
	private int total = 0;
	private int position = 0;
	private int second = 0;

	/**
	 * Cleared and rebuilt on each tick instead of being allocated again.
	 */
	private StringBuffer time = new StringBuffer();
	
	private Intent loadingIntent;

	public CustomPlayer(Context context) {
		this.mContext = context;
		loadingIntent = new Intent(BroadData.MediaServiceLoading);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				pathNum = 0;
				// This broadcast carries no extras. It only signals that playback reached the end.
				Intent sendIntent = new Intent(BroadData.MainActivityPosition);
				mContext.sendBroadcast(sendIntent);
			}
		});
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Reset rather than release, so the next startMedia can use the player again.
				mMediaPlayer.reset();
				return false;
			}
		});
	}

	/**
	 * If stop throws, reset is skipped and the error is only logged.
	 */
	public void close(){
		if(mTimerTask != null)
		{
			mTimerTask.cancel();
		}
		if(mTimer != null)
		{
			mTimer.cancel();
		}
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			} catch (Exception e) {
				Log.e(getClass().getName(), "Error start the MediaPlayer.", e);
			}
		}
		
	}
	
	/**
	 * 设置路径
	 * @param paths
	 */
	public void setPath(ArrayList<String> paths) {
		this.mpaths = paths;
	}

	/**
	 * 播放媒体文件，并每秒广播播放进度
	 */
	public void startMedia() {
		try {
			mMediaPlayer.setDataSource(mpaths.get(pathNum));
			mMediaPlayer.prepare();
			// Started only once prepared. A failure leaves it stopped, and the loading indicator
			// is still cleared below.
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		loadingIntent.putExtra("loading", 0);
		mContext.sendBroadcast(loadingIntent);

		// A new Timer is made on each call, so close must cancel the earlier one first.
		mTimer = new Timer();
		// Read once, so every tick sends this same total.
		total = mMediaPlayer.getDuration();
		
		
		mTimerTask = new TimerTask() {

			public void run() {
				if (mMediaPlayer != null) {
					try {
						position = mMediaPlayer.getCurrentPosition();
					} catch (Exception e) {
						Log.e(getClass().getName(),
								"Error start the MediaPlayer.", e);
						// A failed position read skips this tick's broadcast, but the timer keeps
						// running.
						return;
					}
				}
				Intent sendIntent = new Intent(BroadData.MainActivityProgress);
				
				sendIntent.putExtra("total", total);
				sendIntent.putExtra("position", position);
				
				time.delete(0, time.length());
				// Example: total 216000 and position 83500 give 132 seconds, so minutes 2 and
				// seconds 12, and the text "02:12".
				second = (total - position) / 1000;
				int minutes = second / 60;
				int seconds = second % 60;

				if (minutes < 10) {
					time.append("0").append(minutes);
				} else {
					time.append(minutes);
				}
				time.append(":");
				if (seconds < 10) {
					// Once position passes total the remainder turns negative. For example, -1500
					// ms gives second -1, so minutes is 0 and seconds is -1, and both print as
					// "00".
					if (seconds < 0) {
						time.append("0").append("0");
					} else {
						time.append("0").append(seconds);
					}
				} else {
					time.append(seconds);
				}
				
				sendIntent.putExtra("time", time.toString());
				mContext.sendBroadcast(sendIntent);
			}
		};
		// The first tick runs at once, then one runs every 1000 ms on the Timer's own background
		// thread.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	

	/**
	 * Any exception from the player is ignored, so callers cannot tell whether the pause happened.
	 */
	public void pause() {
		try {
			mMediaPlayer.pause();
		} catch (Exception e) {
		}
	}

	/**
	 * start resumes from the paused position. Errors are ignored, as in pause.
	 */
	public void restart() {
		try {
			mMediaPlayer.start();
		} catch (Exception e) {
		}
	}
}
