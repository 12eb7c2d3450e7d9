/*
 * Keeps flag rows in the setting table. save seeds a given number of rows with flag 0, getList
 * reads them back as id and flag pairs, and update writes each setting's flag back to the row with
 * its id.
 */
package com.bellerio.haoting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.pojo.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingDao extends Dao {
	private final static String SETTING = "setting";

	public SettingDao(Context context) {
		super(context);
		db.setTableName(SETTING);
	}

	public List<Setting> getList() {
		Cursor c = db.query(new String[] { "id", "flag" }, null, null, null, null, null);

		return getList(c);
	}

	private List<Setting> getList(Cursor c) {
		List<Setting> settingList = new ArrayList<Setting>();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Setting s = new Setting();
				s.setId(c.getLong(0));
				s.setFlag(c.getLong(1));
				settingList.add(s);
			}
			c.close();
		}
		return settingList;
	}

	public void save(int num) {
		// Inserts num rows, each with flag 0; a num of zero or less inserts nothing.
		for (int i = 0; i < num; i++) {
			ContentValues cv = new ContentValues();
			cv.put("flag", 0);
			db.insert(cv);
		}
	}

	public void update(List<Setting> list) {
		// Each setting is written to the row with its own id, one update call per element.
		for (Setting setting : list) {
			ContentValues cv = new ContentValues();
			cv.put("id", setting.getId());
			cv.put("flag", setting.getFlag());
			db.update(setting.getId(), cv);
		}
	}

	public void delete(long id) {
		db.delete(id);
	}

	public String getApi(String api, long questionId) {
		return api + "_" + questionId;
	}
}
