/*
 * Downloads a remote file over HTTP into a local temp file and can resume a partial download.
 * duanDianXuChuan runs getRemoteFile on a new thread. getRemoteFile creates a temp file when
 * mCurSize is 0; otherwise it reopens currentTempFilePath, asks the server for the bytes from
 * mCurSize on, and appends them. Because those fields carry the resume point between calls, a
 * resume must use the same instance. getFileSize reads Content-Length separately, and percent
 * formats a progress ratio.
 */
package com.bellerio.haoting.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

/**
 * 读取网络文件并保存的的工具类
 */
public class DownUtil {

	/**
	 * Prefix and suffix passed to File.createTempFile on a fresh download; createTempFile rejects
	 * a prefix shorter than three characters.
	 */
	private String fileNa;
	private String fileEx;

	private String currentTempFilePath = null; // STORE THE CURRENT TEMP FILE

	/**
	 * Bytes already on disk. Zero means a fresh temp file; any other value is the resume offset
	 * sent in the Range header.
	 */
	private int mCurSize = 0;

	/**
	 * Formats p1 / p2 as a percentage with at least two fraction digits, for example 512 of 2048
	 * gives "25.00%" in an English locale.
	 */
	public static String percent(double p1, double p2) {
		String str;
		double p3 = p1 / p2;
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(2);
		str = nf.format(p3);
		Log.e("andy", "percentage = " + str);
		return str;
	}

	
	/**
	 * The try only guards the thread start; download errors are caught inside getRemoteFile, so
	 * the caller never sees them.
	 */
	private void duanDianXuChuan(final String url)
	{		
		//读数据
		try {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					getRemoteFile(url);
				}
			};
			new Thread(r).start();//线程启动
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 下载文件
	 */
	private void getRemoteFile(String urlString) {

		try {

			File file_out = null;
			if (mCurSize == 0) {
				// 如果文件不存在创建一个新文件用来保存数据
				file_out = File.createTempFile(fileNa, fileEx);
				currentTempFilePath = file_out.getAbsolutePath();
				Log.e("andy", file_out.getName() + " has exists.");
			} else {
				// 已存在文件继续下载
				file_out = new File(this.currentTempFilePath);
				// 读取文件大小
				FileInputStream fin = new FileInputStream(file_out);
				// Re-reads the offset from the temp file itself, so the Range start matches what
				// was actually written.
				this.mCurSize = fin.available(); // get bytes left in file
				Log.e("andy", file_out.getName() + " has " + this.mCurSize
						+ " bytes.");

			}

			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();

			httpConnection.setRequestProperty("User-Agent", "NetFox");

			// set the range of byte to download
			String sProperty = "bytes=" + this.mCurSize + "-";
			// For example, with 1024 bytes on disk the header is "bytes=1024-", which asks for
			// everything from byte 1024 to the end.
			httpConnection.setRequestProperty("RANGE", sProperty);

			InputStream input = httpConnection.getInputStream();
			// Opened in append mode, so the new bytes follow the data already in the file.
			FileOutputStream output = new FileOutputStream(file_out, true);

			byte[] buffer = new byte[512];
			int offset = 0;

			boolean mContinue = true;
			while (true) {
				offset = input.read(buffer);
				if (offset <= 0) {
					break;
				}
				// The count grows before the write, so the logged size includes the chunk about to
				// be stored.
				this.mCurSize += offset;
				Log.e("andy", "current size = " + this.mCurSize);

				output.write(buffer, 0, offset);

				if (!mContinue) {
					break;
				}

			}

			try {
				input.close();
			} catch (Exception ex) {
				Log.e("andy", "error: " + ex.getMessage(), ex);
			}

		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/*
	 * get remote file length
	 */
	public long getFileSize(String urlString) {
		// Stays -1 when no Content-Length header is found or an exception is caught.
		int nFileLength = -1;

		try {
			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			int responseCode = httpConnection.getResponseCode();
			// Any status of 400 or above returns -2, which keeps a server error apart from a
			// missing length.
			if (responseCode >= 400) {
				httpConnection.disconnect();
				return -2; // -2 represent access is error
			}

			String sHeader;

			// Header keys are scanned from index 1, because index 0 holds the status line and has
			// no key. The loop stops at the first null key.
			for (int i = 1;; i++) {
				sHeader = httpConnection.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equalsIgnoreCase("content-length")) {
						// A non-numeric value, or one beyond int range, throws
						// NumberFormatException; the generic catch handles it and the method
						// returns -1.
						nFileLength = Integer.parseInt(httpConnection
								.getHeaderField(sHeader));
						break;
					}
				} else {
					break;
				}
			}
			httpConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

		return nFileLength;
	}

}
