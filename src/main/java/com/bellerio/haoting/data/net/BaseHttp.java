/*
 * Each instance sends one HTTP GET or POST to a fixed URL with Apache HttpClient and returns the
 * response body as a string. A new client is built, with a connect timeout and a read timeout, for
 * every call. doGet and doPost share the same response field, which readResponse then consumes.
 * Errors are not caught here and pass to the caller.
 */
package com.bellerio.haoting.data.net;

import java.io.BufferedReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseHttp {
	private String URL = "";
	private UrlEncodedFormEntity entity = null;
	private HttpClient httpClient = null;
	private HttpPost httpPost = null;
	private HttpGet httpGet = null;
	private HttpResponse response = null;
	private BufferedReader in = null;
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s between reads.
	 */
	private final int CONNECTION_TIMEOUT = 15 * 1000;
	private final int SO_TIMEOUT = 30 * 1000;

	public BaseHttp(String URL) {
		this.URL = URL;
	}

	/**
	 * This constructor supplies the form body for doPost. With the one-argument constructor the
	 * entity stays null, so doPost sends a POST with no body.
	 */
	public BaseHttp(String URL, UrlEncodedFormEntity entity) {
		this.URL = URL;
		this.entity = entity;
	}

	/**
	 * A fresh client is built for each request, so no connections or cookies carry over from one
	 * call to the next.
	 */
	private void initHttpClient() throws Exception {
		httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout",
				CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter("http.socket.timeout", SO_TIMEOUT);
	}

	public String doGet() throws Exception {
		httpGet = new HttpGet(URL);
		initHttpClient();
		response = httpClient.execute(httpGet);
		return this.readResponse();
	}

	public String doPost() throws Exception {
		initHttpClient();
		httpPost = new HttpPost(URL);
		httpPost.setEntity(entity);
		response = httpClient.execute(httpPost);
		return this.readResponse();
	}

	/**
	 * EntityUtils.toString reads the whole entity into memory. When the server declares no
	 * charset, it decodes the body as ISO-8859-1.
	 */
	private String readResponse() throws Exception {
		return EntityUtils.toString(response.getEntity());

	}
}
