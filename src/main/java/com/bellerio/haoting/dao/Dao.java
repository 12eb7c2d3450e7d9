/*
 * Base for the table DAOs: each owns one DBHelper, and subclasses set its table name in their
 * constructor before any query. The deleteAll overloads select ids from that table, either all
 * rows or those with a given type, and delete them one at a time through delete(int).
 */
package com.bellerio.haoting.dao;

import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.DBHelper;

/**
 * DAO 基类
 */
public abstract class Dao {
	protected final DBHelper db;

	public Dao(Context context) {
		this.db = new DBHelper(context);
	}

	public boolean toBoolean(int i) {
		// 1 gives true; every other value gives false.
		return i == 1 ? true : false;
	}

	public void deleteAll(int type) {
		Cursor c = db.query(new String[] { "id" }, "type = ?", new String[] { type + "" }, null, null, null);
		deleteAll(c);
		c.close();
	}

	public void deleteAll() {
		Cursor c = db.query(new String[] { "id" }, null, null, null, null, null);
		deleteAll(c);
		c.close();
	}

	/**
	 * Expects the row id in column 0 and leaves the cursor open; both overloads above close it
	 * after this returns. An empty cursor deletes nothing.
	 */
	public void deleteAll(Cursor c) {
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				delete(c.getInt(0));
				c.moveToNext();
			}
		}
	}

	public void delete(int id) {
		db.delete(id);
	}

	public void close() {
		db.close();
	}
}
