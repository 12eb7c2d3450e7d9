/*
 * Serves Weibo user queries through one lazily created instance that holds no state.
 * getFollowersCount posts the URL-encoded params to users/show.json and reads followers_count from
 * the JSON reply; optString gives an empty string when that field is absent.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.net.BaseHttp;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

public class WeiboStore {
	private static WeiboStore instance = null;

	public static WeiboStore getInstance() {
		if (instance == null) {
			instance = new WeiboStore();
		}
		return instance;
	}

	/**
	 * Weibo's users/show for the user that the params name: that user's followers count.
	 */
	public String getFollowersCount(List<NameValuePair> params) throws Exception {
		BaseHttp http = new BaseHttp(SinaOAuth.WEIBO_URL + "users/show.json",
				new UrlEncodedFormEntity(params, "UTF-8"));
		return new JSONObject(http.doPost()).optString("followers_count");
	}
}
