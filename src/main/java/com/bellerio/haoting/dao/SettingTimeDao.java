/*
 * Keeps hour and minute rows in the setting_time table. save inserts a row with hours and mins
 * both 0, getList reads id, hours and mins back as ints, and update rewrites the row whose id
 * matches the given setting.
 */
package com.bellerio.haoting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.pojo.SettingTime;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeDao extends Dao {
	private final static String TABLE = "setting_time";

	public SettingTimeDao(Context context) {
		super(context);
		db.setTableName(TABLE);
	}

	public List<SettingTime> getList() {
		Cursor c = db.query(new String[] { "id", "hours", "mins" }, null, null, null, null, null);

		return getList(c);
	}

	/**
	 * Reads columns by position in the order queried above and closes the cursor; a null cursor
	 * yields an empty list.
	 */
	private List<SettingTime> getList(Cursor c) {
		List<SettingTime> settingList = new ArrayList<SettingTime>();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				SettingTime s = new SettingTime();
				s.setId(c.getInt(0));
				s.setHours(c.getInt(1));
				s.setMins(c.getInt(2));
				settingList.add(s);
			}
			c.close();
		}
		return settingList;
	}

	public void save(SettingTime settingTime) {
		ContentValues cv = new ContentValues();
		// hours and mins are both stored as 0.
		cv.put("hours", 0);
		cv.put("mins", 0);
		db.insert(cv);
	}

	public void update(SettingTime setting) {
		ContentValues cv = new ContentValues();
		// The row is chosen by getId, and the id is also put into the values, so it is rewritten
		// with the same number.
		cv.put("id", setting.getId());
		cv.put("hours", setting.getHours());
		cv.put("mins", setting.getMins());
		db.update(setting.getId(), cv);
	}
}
