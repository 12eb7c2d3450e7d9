/*
 * Remote JSON becomes Repertoire objects. The list methods turn every "response" element into a
 * fully filled Repertoire. getDetailsRepertoire reads only the first element and sets just id and
 * content. The parameters come from Api, which sets them on the shared singleton just before each
 * call.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.pojo.Repertoire;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * repertoire store
 */
public class RepertoireStore extends Store {
	private static RepertoireStore instance = null;

	public static RepertoireStore getInstance() {
		if (instance == null) {
			instance = new RepertoireStore();
		}
		return instance;
	}

	/**
	 * Two objects in "response" give a list of two Repertoire objects in the same order. Any field
	 * left out of an element becomes "" (or 0 for id) and is not skipped.
	 */
	public List<Repertoire> getList() throws Exception {
		List<Repertoire> list = new ArrayList<Repertoire>();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j = array.length();
		for (int i = 0; i < j; i++) {
			JSONObject o = array.optJSONObject(i);
			Repertoire r = new Repertoire();
			r.setId(o.optLong("id"));
			r.setTitle(o.optString("title"));
			r.setName(o.optString("name"));
			r.setPic(o.optString("pic"));
			// The cover_big, mp3_2 and mp3_3 keys in the JSON map to bigPic, mp32 and mp33 on the
			// object.
			r.setBigPic(o.optString("cover_big"));
			r.setMp3(o.optString("mp3"));
			r.setMp32(o.optString("mp3_2"));
			r.setMp33(o.optString("mp3_3"));
			r.setWeibo(o.optString("weibo"));
			list.add(r);
		}
		return list;
	}

	/**
	 * Fields other than id and content stay at the Repertoire defaults. Callers that need the
	 * title or media merge this result with a list entry.
	 */
	public Repertoire getDetailsRepertoire() throws Exception {
		JSONObject o = new JSONObject(super.load()).optJSONArray("response")
				.optJSONObject(0);
		Repertoire r = new Repertoire();
		r.setId(o.optLong("id"));
		r.setContent(o.optString("content"));
		return r;
	}

	/**
	 * This parses exactly the same keys as getList. Api uses it for both the host listing and the
	 * category listing.
	 */
	public List<Repertoire> getListByCompere() throws Exception {
		List<Repertoire> list = new ArrayList<Repertoire>();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j = array.length();
		for (int i = 0; i < j; i++) {
			JSONObject o = array.optJSONObject(i);
			Repertoire r = new Repertoire();
			r.setId(o.optLong("id"));
			r.setTitle(o.optString("title"));
			r.setName(o.optString("name"));
			r.setPic(o.optString("pic"));
			r.setBigPic(o.optString("cover_big"));
			r.setMp3(o.optString("mp3"));
			r.setMp32(o.optString("mp3_2"));
			r.setMp33(o.optString("mp3_3"));
			r.setWeibo(o.optString("weibo"));
			list.add(r);
		}
		return list;
	}
}
