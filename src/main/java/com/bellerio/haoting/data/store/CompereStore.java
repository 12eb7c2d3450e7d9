/*
 * The host list comes from the API: load sends the request, and every element of the JSON
 * "response" array becomes one Compere object with id, name, pic and content. A single lazily
 * created instance serves all callers.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.pojo.Compere;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompereStore extends Store {
	private static CompereStore instance = null;

	/**
	 * Lazy creation has no synchronization, so two threads arriving together could each create an
	 * instance.
	 */
	public static CompereStore getInstance() {
		if (instance == null) {
			instance = new CompereStore();
		}
		return instance;
	}

	public List<Compere> getList() throws Exception {
		List<Compere> list = new ArrayList<Compere>();
		// When the reply has no "response" array, optJSONArray returns null and the length() call
		// below throws NullPointerException to the caller.
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j=array.length();
		for (int i = 0; i < j; i++) {
		    JSONObject o =  array.optJSONObject(i);
			Compere c = new Compere();
			// Missing fields give default values, not errors: optLong gives 0 and optString gives
			// "".
			c.setId(o.optLong("id"));
			c.setName(o.optString("name"));
			c.setPic(o.optString("pic"));
			c.setContent(o.optString("content"));
			list.add(c);
		}
		return list;
	}
}
