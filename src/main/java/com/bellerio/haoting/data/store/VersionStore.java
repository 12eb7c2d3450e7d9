/*
 * Version information from the API fills one Version object with version and download from the
 * JSON "response" array. The parameters come from Api on the shared singleton just before the
 * call.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.pojo.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionStore extends Store {
	private static VersionStore instance = null;

	public static VersionStore getInstance() {
		if (instance == null) {
			instance = new VersionStore();
		}
		return instance;
	}

	public Version getVersion() throws Exception {
		Version version = new Version();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		// A missing "response" array is treated as empty, so the method returns a default Version
		// instead of throwing.
		int j = array == null ? 0 : array.length();
		// Each element overwrites both fields, so the last element in the array decides the
		// result.
		for (int i = 0; i < j; i++) {
			JSONObject o = array.optJSONObject(i);
			version.setVersion(o.optInt("version"));
			version.setDownload(o.optString("download"));
		}
		return version;
	}
}
