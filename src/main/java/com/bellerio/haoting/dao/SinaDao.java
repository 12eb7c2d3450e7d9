/*
 * Stores user id, token and token secret rows in the sina table, with the token in the userKey
 * column and the secret in userSecret. getList maps them back by column position. update matches
 * rows by userId instead of the row id and calls the writable database directly instead of the
 * helper's update.
 */
package com.bellerio.haoting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SinaDao extends Dao {
	private final static String table = "sina";

	public SinaDao(Context context) {
		super(context);
		db.setTableName(table);
	}

	public List<UserInfo> getList() {
		Cursor c = db.query(new String[] { "id", "userId", "userKey", "userSecret" }, null, null, null, null, null);

		return getList(c);
	}

	/**
	 * Column 0, the row id, is selected but not copied; columns 1 to 3 fill userId, token and
	 * tokenSecret.
	 */
	private List<UserInfo> getList(Cursor c) {
		List<UserInfo> userInfoList = new ArrayList<UserInfo>();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				UserInfo u = new UserInfo();
				u.setUserId(c.getString(1));
				u.setToken(c.getString(2));
				u.setTokenSecret(c.getString(3));
				userInfoList.add(u);
			}
			c.close();
		}
		return userInfoList;
	}

	public void save(UserInfo userInfo) {
		ContentValues cv = new ContentValues();
		cv.put("userId", userInfo.getUserId());
		cv.put("userKey", userInfo.getToken());
		cv.put("userSecret", userInfo.getTokenSecret());
		db.insert(cv);
	}

	public void update(List<UserInfo> list) {
		for (UserInfo userInfo : list) {
			ContentValues cv = new ContentValues();
			cv.put("userKey", userInfo.getToken());
			cv.put("userSecret", userInfo.getTokenSecret());
			// Every row with this userId gets the new key and secret; a userId that matches no row
			// changes nothing, since update does not insert.
			db.getWritableDatabase().update(table, cv, "userId = ?", new String[] { userInfo.getUserId() });
		}
	}

	public void delete(long id) {
		db.delete(id);
	}

	/**
	 * Joins its arguments with an underscore; for example "x" and 3 give "x_3".
	 */
	public String getApi(String api, long questionId) {
		return api + "_" + questionId;
	}
}
