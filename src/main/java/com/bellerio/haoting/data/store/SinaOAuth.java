/*
 * Holds Weibo's API base address and the app's consumer credentials, and posts a status with an
 * image. setPicWeb signs a POST with the user's stored token and secret, writes the multipart body
 * by hand, and turns the response code into exceptions.
 */
package com.bellerio.haoting.data.store;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

/**
 * Weibo's OAuth 1.0 API, and the status upload with a picture.
 */
public class SinaOAuth {
	/**
	 * Weibo's API address; the haoting.server system property points it at another host.
	 */
	public static final String WEIBO_URL = System.getProperty("haoting.server",
			"http://api.t.sina.com.cn") + "/";
	/**
	 * The app's key and secret, as Weibo issues them when the app is registered there.
	 */
	public static final String CONSUMER_KEY = "";
	public static final String CONSUMER_SECRET = "";

	/**
	 * Posts the status with the picture as multipart form data, signed with the user's token. A
	 * token that Weibo refuses throws OAuthCommunicationException, another refusal an IOException.
	 */
	public void setPicWeb(String picPath, String status, String token,
			String tokenSecret) throws OAuthMessageSignerException,
			OAuthExpectationFailedException, OAuthCommunicationException,
			IOException {
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(token, tokenSecret);
		// Building the boundary from the current time in millis makes it unlikely to occur inside
		// the status text or the image bytes.
		String boundary = "----haoting" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(WEIBO_URL
				+ "statuses/upload.json").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Signing must come before getOutputStream, because headers cannot change once the body
		// starts. With a multipart body, only the URL and the OAuth parameters enter the
		// signature, not the status.
		consumer.sign(conn);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		out.writeBytes("--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n");
		// The status is written as UTF-8 bytes. writeBytes keeps only the low byte of each char,
		// which suits the ASCII boundary lines.
		out.write(status.getBytes("UTF-8"));
		out.writeBytes("\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ new File(picPath).getName() + "\"\r\nContent-Type: image/png\r\n\r\n");
		FileInputStream in = new FileInputStream(picPath);
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The closing boundary ends with two extra dashes, as multipart requires.
		out.writeBytes("\r\n--" + boundary + "--\r\n");
		out.close();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new OAuthCommunicationException("token refused", conn.getResponseMessage());
		}
		// For other error codes, getInputStream throws IOException. On success the stream is only
		// closed, to end the exchange.
		conn.getInputStream().close();
	}
}
