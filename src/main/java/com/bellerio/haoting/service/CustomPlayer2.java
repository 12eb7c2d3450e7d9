/*
 * Streams one audio URL by downloading it to a cache file on a background thread while playing
 * growing copies of that file. startDownloading probes the track length with a throwaway player,
 * then runs downloadMediaIncrement on a new thread. After each chunk it posts a check to the
 * Handler thread, which starts a player once enough data exists and later swaps in a newer copy
 * near the end of the old one. When the loop ends, releaseData does a last swap and saves the
 * file, and the track's metadata is stored unless close() set reset. setPath and setList must be
 * called before startDownloading.
 */
package com.bellerio.haoting.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.bellerio.haoting.dao.RepertoireDao;
import com.bellerio.haoting.data.BroadData;
import com.bellerio.haoting.data.pojo.Repertoire;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CustomPlayer2 {
	// Debugging
	private static final String TAG = "CustomPlayer2";

	// if there's a problem getting the length of a file with HTTP headers,
	// this value is the default length we assume exist.
	private static final long DEFAULT_MEDIA_LENGTH = 1000 * 10;

	// Downloaded data (KB) needed before playback starts
	private static final int INITIAL_KB_BUFFER = 96 * 10 / 8;

	private static final String TEMP_MEDIA_CACHE_FILE = "cachemedia.temp";

	private final Context mContext;

	private Timer mTimer;

	private TimerTask mTimerTask;

	private long mMediaByteLength;

	private long mMediaSecLength;

	/**
	 * Written by the download thread and read on the Handler thread, hence volatile; counts
	 * thousands of bytes, so the start threshold INITIAL_KB_BUFFER (96 * 10 / 8 = 120) means about
	 * 120000 bytes.
	 */
	private volatile int mTotalKbRead = 0;

	private String mResUrl;

	private String mFileName;

	private File mSaveFile;

	/**
	 * Bound to the Looper of the thread that constructs this object, so every player start, swap
	 * and final save runs on that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Stays null until the start threshold is reached, and is replaced by a new instance at every
	 * swap.
	 */
	private MediaPlayer mMediaPlayer;

	private File mTempCacheFile;

	/**
	 * Set by interrupt() and cleared by close(); while set, the download loop stops after its
	 * current chunk.
	 */
	private boolean mIsInterrupted;

	/**
	 * The number of times we've asked <code>mMediaPlayer</code> to refresh its
	 * content. Starts at zero and increases over time.
	 */
	private int mCounter = 0;

	/**
	 * Duration in milliseconds from the probe player, sent with every progress broadcast.
	 */
	private int total = 0;

	private int position = 0;

	private int second = 0;

	private StringBuffer time = new StringBuffer();

	private Intent loadingIntent;

	/**
	 * Set by close() to end the download loop and skip saving the track; cleared again when a
	 * download ends or starts.
	 */
	private boolean reset = false;

	private ArrayList<String> paths;

	private ArrayList<String> list;

	private int pathNum = 0;

	private int listSize = 0;

	private RepertoireDao repertoireDao;

	/**
	 * True only after a download ends without close(), so the completion listener broadcasts once
	 * per finished track.
	 */
	private boolean finish = false;

	public CustomPlayer2(Context context) {
		mContext = context;
		repertoireDao = new RepertoireDao(context);
	}

	/**
	 * The download thread stops only at its next chunk, when it sees reset.
	 */
	public void close() {
		reset = true;
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		mIsInterrupted = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
		repertoireDao.close();
	}

	public void setPath(ArrayList<String> paths) {
		this.paths = paths;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/**
	 * Start streaming the current path. The total duration is read first,
	 * then downloading and playing take place on a new thread, so this
	 * method returns immediately.
	 * 
	 * @throws IOException
	 */

	public void startDownloading(long mediaLengthInSeconds) throws IOException {
		finish = false;
		// A close() since the last download must not stop this one, and its player is not reused.
		reset = false;
		mMediaPlayer = null;
		// Prepares the remote URL just to read its duration; on failure the exception is printed
		// and getDuration is still read before release.
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(paths.get(pathNum));
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		total = mediaPlayer.getDuration();
		mediaPlayer.release();
		// A fresh Timer each call, because close() cancels the old one and a cancelled Timer
		// cannot schedule again.
		mTimer = new Timer();
		loadingIntent = new Intent(BroadData.MediaServiceLoading);
		mMediaSecLength = mediaLengthInSeconds;
		Runnable r = new Runnable() {
			public void run() {
				try {
					downloadMediaIncrement(paths.get(pathNum), new File(
							"sdcard/haoting/"));
				} catch (IOException e) {
					Log.e(getClass().getName(),
							"startStreaming the MediaPlayer for fileUrl="
									+ mResUrl, e);
				}
			}
		};
		new Thread(r).start();
	}

	/**
	 * Download the url stream to a temporary location and then call the
	 * setDataSource for that local file
	 * 
	 * @throws IOException
	 */
	public void downloadMediaIncrement(String url, File saveCacheFileDir)
			throws IOException {

		mFileName = url.substring(url.lastIndexOf("/") + 1);

		if (!saveCacheFileDir.exists()) {
			saveCacheFileDir.mkdirs();
		}

		mSaveFile = new File(saveCacheFileDir, mFileName);
		Log.d(TAG, mSaveFile.toString());
		// Download the media to a temp file. When there's data we transfer
		// it to a media player and start it up.
		URL downloadUrl = new URL(url);
		HttpURLConnection c = (HttpURLConnection) downloadUrl.openConnection();

		// -1 when the server sends no length.
		mMediaByteLength = c.getContentLength();
		Log.d(TAG, "mediaByteLength : " + mMediaByteLength);
		// Unused by the loop below, which reads until end of stream whatever the length.
		if (mMediaByteLength == -1) {
			mMediaByteLength = DEFAULT_MEDIA_LENGTH;
		}

		InputStream stream = c.getInputStream();

		if (stream == null) {
			Log
					.e(getClass().getName(),
							"Unable to create InputStream for mediaUrl:" + url);
		}

		// One fixed name, so a new download deletes and replaces the previous partial file.
		mTempCacheFile = new File(mContext.getCacheDir(), "downloadingMedia"
				+ ".dat");
		if (mTempCacheFile.exists())
			mTempCacheFile.delete();

		FileOutputStream out = new FileOutputStream(mTempCacheFile);

		byte buf[] = new byte[16384];
		int totalBytesRead = 0, incrementalBytesRead = 0;
		// Ends on close(), on end of stream (read returns -1) or on interrupt().
		while (!reset) {

			int numread = stream.read(buf);
			if (numread <= 0)
				break;
			out.write(buf, 0, numread);
			totalBytesRead += numread;
			incrementalBytesRead += numread;
			// e.g. 250000 bytes read gives 250.
			mTotalKbRead = totalBytesRead / 1000;

			// One check is posted per chunk of at most 16384 bytes, so checks queue on the Handler
			// thread while the download runs.
			checkMediaPlayerState();
			if (!validateNotInterrupted()) {
				break;
			}

		}

		stream.close();
		out.close();
		// Posted after the loop, so it runs on the Handler thread after any checks still queued;
		// it also runs after a close().
		releaseData();

		if (!reset) {
			finish = true;
			Repertoire repertoire = new Repertoire();
			// list must hold at least five entries: name, title, small picture, big picture and
			// content; paths supplies up to three audio URLs.
			repertoire.setName(list.get(0));
			repertoire.setTitle(list.get(1));
			repertoire.setPic(list.get(2));
			repertoire.setBigPic(list.get(3));
			repertoire.setContent(list.get(4));
			if (paths.size() > 0) {
				repertoire.setMp3(paths.get(0));
			}
			if (paths.size() > 1) {
				repertoire.setMp32(paths.get(1));
			}
			if (paths.size() > 2) {
				if (paths.get(2) != null) {
					repertoire.setMp33(paths.get(2));
				}
			}
			repertoireDao.save(repertoire, 1);
		}
		reset = false;
	}

	/**
	 * Pauses the player as a side effect and returns false when interrupted.
	 */
	private boolean validateNotInterrupted() {
		if (mIsInterrupted) {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Before a player exists it waits for 120 KB; afterwards it swaps when 1000 ms or less remain
	 * in the current copy, e.g. duration 30000 and position 29200 leave 800, so a swap follows.
	 */
	private void checkMediaPlayerState() {
		Runnable updater = new Runnable() {
			public void run() {
				if (mMediaPlayer == null) {
					// Only create the MediaPlayer once we have the minimum
					// buffered data
					if (mTotalKbRead >= INITIAL_KB_BUFFER) {
						try {
							startMediaPlayer();
						} catch (Exception e) {
							Log.e(getClass().getName(),
									"Error copying buffered conent.", e);
						}
					}
				} else if (mMediaPlayer.getDuration()
						- mMediaPlayer.getCurrentPosition() <= 1000) {
					transferBufferToMediaPlayer();
				}
			}
		};
		mHandler.post(updater);
	}

	/**
	 * Copies the partial download to playingMedia0.dat (mCounter goes 0 to 1), plays it,
	 * broadcasts loading 0 and starts the one-second progress timer.
	 */
	private void startMediaPlayer() {
		try {

			File bufferedFile = new File(mContext.getCacheDir(), "playingMedia"
					+ (mCounter++) + ".dat");
			transferFile(mTempCacheFile, bufferedFile);
			Log.e(getClass().getName(), "Buffered File path: "
					+ bufferedFile.getAbsolutePath());
			Log.e(getClass().getName(), "Buffered File length: "
					+ bufferedFile.length() + "");

			mMediaPlayer = createMediaPlayer(bufferedFile);

			// We have pre-loaded enough content and started the MediaPlayer so
			// update the progress listeners.
			mMediaPlayer.start();
			loadingIntent.putExtra("loading", 0);
			mContext.sendBroadcast(loadingIntent);
			refreshPlayProgress();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error start the MediaPlayer.", e);
		}
	}

	/**
	 * Returning false from onError leaves the error unhandled, so MediaPlayer then calls the
	 * completion listener.
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(getClass().getName(), "Error in MediaPlayer: (" + what
						+ ") with extra (" + extra + ")");
				return false;
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// Completion also fires at the end of each partial copy; only a finished download
				// resets pathNum and tells the activity.
				if (finish) {
					pathNum = 0;
					Log.d("MediaService", "setOnCompletionListener:"
							+ listSize);
					Intent i = new Intent(BroadData.MainActivityPosition);
					mContext.sendBroadcast(i);
					finish = false;
				}
			}
		});

		FileInputStream fis = new FileInputStream(mediaFile);
		mPlayer.setDataSource(fis.getFD());
		fis.close();
		mPlayer.prepare();
		return mPlayer;
	}

	/**
	 * The old file name uses mCounter - 1 before the increment, e.g. with mCounter 3 playingMedia2
	 * is replaced by playingMedia3 and mCounter becomes 4.
	 */
	private void transferBufferToMediaPlayer() {
		try {
			if (mMediaPlayer != null) {
				boolean wasPlaying = mMediaPlayer.isPlaying();
				int curPosition = mMediaPlayer.getCurrentPosition();
				Log.d(TAG, curPosition + ":curPostion");
				File oldFile = new File(mContext.getCacheDir(), "playingMedia"+ (mCounter - 1) + ".dat");
				File bufferedFile = new File(mContext.getCacheDir(),"playingMedia" + (mCounter++) + ".dat");
				bufferedFile.deleteOnExit();

				transferFile(mTempCacheFile, bufferedFile);
				// Paused before the new player exists so the position read above still matches the
				// audio just heard.
				mMediaPlayer.pause();
				MediaPlayer oldPlayer = mMediaPlayer;
				mMediaPlayer = createMediaPlayer(bufferedFile);
				oldPlayer.release();
				mMediaPlayer.seekTo(curPosition);
				boolean atEndOfFile = mMediaPlayer.getDuration()
						- mMediaPlayer.getCurrentPosition() <= 1000;
				// Resumes if it was playing, or if even the new copy is within 1000 ms of its end,
				// so playback does not stall at a gap.
				if (wasPlaying || atEndOfFile) {
					mMediaPlayer.start();
				}
				oldFile.delete();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error loading new contents...", e);
		}
	}

	/**
	 * Does the last swap so the player holds the complete file, then copies it into the save
	 * directory and deletes the temp file.
	 */
	private void releaseData() {
		Runnable updater = new Runnable() {
			public void run() {
				transferBufferToMediaPlayer();

				try {
					transferFile(mTempCacheFile, mSaveFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mTempCacheFile.delete();
			}
		};
		mHandler.post(updater);
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Each second broadcasts total, position and remaining time as mm:ss, e.g. total 185000 and
	 * position 60000 leave 125 s, giving "02:05".
	 */
	public void refreshPlayProgress() {

		mTimerTask = new TimerTask() {
			public void run() {
				// Reads mMediaPlayer on every tick, so it follows players swapped in later.
				position = mMediaPlayer.getCurrentPosition();
				Log.d(TAG, total + "position");
				Log.d(TAG, position + "position");
				Intent i = new Intent(BroadData.MainActivityProgress);
				i.putExtra("total", total);
				i.putExtra("position", position);
				time.delete(0, time.length());
				second = (total - position) / 1000;
				int m = second / 60;
				int s = second % 60;
				if (m < 10) {
					time.append("0").append(m);
				} else {
					time.append(m);
				}
				time.append(":");
				if (s < 10) {
					// A position past the total gives second -1, so m is 0 and s is -1, shown as
					// "00:00".
					if (s < 0) {
						time.append("0").append("0");
					} else {
						time.append("0").append(s);
					}
				} else {
					time.append(s);
				}
				i.putExtra("time", time.toString());
				mContext.sendBroadcast(i);
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);

	}

	/**
	 * Pauses playback at once; the download loop stops at its next chunk.
	 */
	public void interrupt() {
		mIsInterrupted = true;
		validateNotInterrupted();
	}

	// Convenience method to copy a file from a source to a target.
	public void transferFile(File src, File target) throws IOException {
		// Does nothing when src is missing; otherwise overwrites target with everything src holds
		// at that moment, and rethrows a read or write failure as an IOException naming both
		// paths.
		if (src.exists()) {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(target, false));
			// Transfer bytes from in to out
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf, 0, buf.length)) != -1) {
					out.write(buf, 0, len);
				}
			} catch (IOException e) {
				throw new IOException("IOException when transferring "
						+ src.getPath() + " to " + target.getPath());
			} finally {
				if (in != null) {
					try {
						out.close();
						in.close();
					} catch (IOException e) {
						Log.e(getClass().getName(),
								"Error closing files when transferring "
										+ src.getPath() + " to "
										+ target.getPath());
					}
				}
			}
		}
	}

}
