/*
 * A key comes from the API and the server's acknowledgement of an upload is read back. Both
 * methods parse the JSON "response" array that load returns after Api has set the parameters.
 */
package com.bellerio.haoting.data.store;

import com.bellerio.haoting.data.pojo.Key;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeyStore extends Store{
	private static KeyStore instance = null;
	public static KeyStore getInstance(){
		if(instance == null){
			instance = new KeyStore();
		}
		return instance;
	}
	public Key getKey() throws Exception{
		Key key = new Key();
		JSONArray array = new JSONObject(super.load()).optJSONArray("response");
		int j = array.length();
		// Each element overwrites the code, so the last element in the array wins. An empty array
		// returns a Key with no code set.
		for(int i = 0;i < j;i ++){
			JSONObject o = array.optJSONObject(i);
			key.setKey(o.optString("code"));
		}
		return key;
	}
	public String getInfo() throws Exception{
		// Only the first element is read. An empty or missing array leaves o null, and optString
		// then throws NullPointerException.
		JSONObject o = new JSONObject(super.load()).optJSONArray("response").optJSONObject(0);
		return o.optString("info");
	}
	
}
