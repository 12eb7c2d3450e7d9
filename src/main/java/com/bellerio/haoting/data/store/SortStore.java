/*
 * Category data from the API becomes Sort objects. getList reads only id and name. getListNew also
 * reads pic, for the replies to the category_new request. Both parse the JSON "response" array
 * that load returns.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.pojo.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortStore extends Store {
	private static SortStore instance = null;

	public static SortStore getInstance() {
		if (instance == null) {
			instance = new SortStore();
		}
		return instance;
	}

	/**
	 * When "response" is missing, array is null and length() throws NullPointerException to the
	 * caller.
	 */
	public List<Sort> getList() throws Exception {
		List<Sort> list = new ArrayList<Sort>();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j = array.length();
		for (int i = 0; i < j; i++) {
			JSONObject o = array.optJSONObject(i);
			Sort s = new Sort();
			s.setId(o.optLong("id"));
			s.setName(o.optString("name"));
			list.add(s);
		}
		return list;
	}

	/**
	 * This method differs from getList only in also copying pic; a missing pic becomes "".
	 */
	public List<Sort> getListNew() throws Exception {
		List<Sort> list = new ArrayList<Sort>();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j = array.length();
		for (int i = 0; i < j; i++) {
			JSONObject o = array.optJSONObject(i);
			Sort s = new Sort();
			s.setId(o.optLong("id"));
			s.setName(o.optString("name"));
			s.setPic(o.optString("pic"));
			list.add(s);
		}
		return list;
	}

}
