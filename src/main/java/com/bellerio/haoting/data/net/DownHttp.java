/*
 * Wraps one HttpURLConnection for a download. The constructor only opens it; whichever of
 * getInputStream or getFileLength comes first connects and sends a GET, the default method.
 */
package com.bellerio.haoting.data.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a GET on the url for a download; the caller reads and closes the stream.
 */
public class DownHttp {
	private HttpURLConnection conn;

	public DownHttp(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
	}

	public InputStream getInputStream() throws IOException {
		return conn.getInputStream();
	}

	/**
	 * The Content-Length in bytes, -1 when the server sends none.
	 */
	public int getFileLength() {
		return conn.getContentLength();
	}
}
