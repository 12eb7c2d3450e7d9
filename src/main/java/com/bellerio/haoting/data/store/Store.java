/*
 * The base class for every API store. Subclasses, or Api, set two parallel arrays of parameter
 * names and values, then call load. load builds a URL-encoded query string, appends it to the base
 * URL and returns the body of a POST that sends no form data. save, update and delete interpret
 * the common {code, response} JSON envelope on top of load.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.net.BaseHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * parent store
 */
public abstract class Store {
	/**
	 * The client is replaced on every load, so it holds only the most recent request.
	 */
	private BaseHttp http;
	/**
	 * http params
	 */
	private List<NameValuePair> params;
	/**
	 * api url; the haoting.server system property points it at another host
	 */
	private final String url = System.getProperty("haoting.server",
			"http://api.fm-service.example") + "/haotingFM/";
	/**
	 * time out code
	 */
	public static final int TIME_OUT_CODE = 20;
	/**
	 * params name
	 */
	private String[] paramsName;
	/**
	 * params value
	 */
	private String[] paramsValue;

	/**
	 * get result value
	 * 
	 * @return result
	 * @throws Exception
	 */
	protected String load() throws Exception {
		params = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
		sb.append("?");
		// The loop length comes from the names array. A shorter values array throws
		// ArrayIndexOutOfBoundsException, and a null names array throws NullPointerException.
		int j = paramsName.length;
		for (int i = 0; i < j; i++) {
			// Only values are URL-encoded as UTF-8; names are sent as given. A null value passes
			// through String.valueOf(Object) and is sent as the text "null".
			sb.append(paramsName[i]).append("=").append(
					URLEncoder.encode(String.valueOf(paramsValue[i]), "UTF-8")).append("&");
		}
		// This removes the trailing "&". With an empty names array it removes the lone "?"
		// instead, leaving the bare base URL.
		sb.deleteCharAt(sb.length() - 1);
		String url1 = this.url + sb.toString();
		http = new BaseHttp(url1);
		// All parameters travel in the query string, and the POST itself carries no body.
		return http.doPost();
	}

	/**
	 * set http params
	 * 
	 * @param key
	 * @param value
	 */
	private void setParam(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	/**
	 * save
	 * 
	 * @return id
	 * @throws Exception
	 */
	public long save() throws Exception {
		// When code is 1, the method returns the numeric response (0 if absent); any other code
		// returns 0.
		JSONObject obj = new JSONObject(this.load());
		return obj.optLong("code") == 1 ? obj.optLong("response") : 0;
	}

	/**
	 * update
	 * 
	 * @return succeed
	 * @throws Exception
	 */
	public boolean update() throws Exception {
		// Success means the reply's code field equals 1. A missing code reads as 0 and gives
		// false.
		return new JSONObject(this.load()).optLong("code") == 1;
	}

	/**
	 * delete
	 * 
	 * @return succeed
	 * @throws Exception
	 */
	public boolean delete() throws Exception {
		// This method sends the same request as update and reads the result the same way. What
		// gets deleted depends only on the parameters set beforehand.
		return this.update();
	}

	/**
	 * set params
	 * 
	 * @param paramsName
	 */
	public void setParamsName(String[] paramsName) {
		this.paramsName = paramsName;
	}

	/**
	 * set params
	 * 
	 * @param paramsValue
	 */
	public void setParamsValue(String[] paramsValue) {
		this.paramsValue = paramsValue;
	}
}
