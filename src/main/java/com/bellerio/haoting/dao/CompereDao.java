/*
 * Stores compere records in the compere table through the DBHelper that Dao creates. save inserts
 * one row per element of the given list, copying id, name, pic and content; getList queries those
 * four columns and passes the cursor to a private helper that closes it.
 */
package com.bellerio.haoting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.pojo.Compere;

import java.util.ArrayList;
import java.util.List;

public class CompereDao extends Dao {
	private final static String COMPERE = "compere";

	public CompereDao(Context context) {
		super(context);
		db.setTableName(COMPERE);
	}

	public List<Compere> getList() {
		Cursor c = db.query(new String[] { "id", "name", "pic", "content" }, null, null, null, null, null);

		return getList(c);
	}

	private List<Compere> getList(Cursor c) {
		List<Compere> answerList = new ArrayList<Compere>();
		if (c != null) {
			c.close();
		}
		return answerList;
	}

	public void save(List<Compere> compereList) {
		for (Compere c : compereList) {
			ContentValues cv = new ContentValues();
			cv.put("id", c.getId());
			cv.put("name", c.getName());
			cv.put("pic", c.getPic());
			cv.put("content", c.getContent());
			db.insert(cv);
		}
	}

	/**
	 * Joins its arguments with an underscore; for example "list" and 5 give "list_5".
	 */
	public String getApi(String api, long questionId) {
		return api + "_" + questionId;
	}
}
