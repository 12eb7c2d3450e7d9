/*
 * A thin wrapper around SQLiteOpenHelper for the haoting.db file, working on one table at a time.
 * The table is named by a mutable field that setTableName changes. Every query, insert, delete and
 * update goes to whichever table was set last, so callers must call setTableName before each group
 * of operations. Schema work happens only in onUpgrade, which the framework runs the first time a
 * database is opened after the version number rises.
 */
package com.bellerio.haoting.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {
	private Context context;
	private static final String DATABASE_NAME = "haoting.db";
	private static final int DATABASE_VERSION = 12;
	/**
	 * The table name is empty until setTableName is called; before that, every query or write is
	 * sent with an empty table name.
	 */
	private String TABLE_NAME = "";
	private String FIELD_ID = "id";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * This method is left empty, so a brand-new database file gets no tables here; only onUpgrade
	 * creates anything.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * This method drops and recreates setting_time, so any rows already in it are lost on each
	 * upgrade. It then inserts a row with id 3 into setting. SQLiteDatabase.insert returns -1
	 * instead of throwing when the insert fails, for example when id 3 already exists, so a failed
	 * insert here goes unnoticed.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dro = "drop table if exists [setting_time]";
		String set_time = "Create table setting_time (id integer primary key autoincrement,hours integer, mins integer);";
		db.execSQL(dro);
		db.execSQL(set_time);
		ContentValues cv = new ContentValues();
		cv.put("id", 3);
		cv.put("flag", 0);
		db.insert("setting", null, cv);

	}

	/**
	 * This method returns null when opening the database or running the query throws, so callers
	 * must check for null before reading the cursor.
	 */
	public Cursor query(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			c = db.query(TABLE_NAME, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public Cursor queryAll() {
		Cursor c = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			c = db.query(TABLE_NAME, null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	public void insert(List<ContentValues> l) {
		for (ContentValues cv : l) {
			insert(cv);
		}
	}

	/**
	 * The row id that insert returns is discarded, so callers cannot tell whether a row was added.
	 */
	public void insert(ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Each int id is widened to long and deleted in its own statement, with no enclosing
	 * transaction. If one delete fails, the earlier ones stay done.
	 */
	public void delete(int[] ids) {
		for (int id : ids) {
			delete(id);
		}
	}

	public void delete(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { Long.toString(id) };
		db.delete(TABLE_NAME, where, whereValue);

	}

	/**
	 * The type is turned into text to bind it as an argument; SQLite's type affinity still
	 * compares it with an integer column.
	 */
	public void delete(long id,int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + " = ? and type = ?";
		String[] whereValue = { Long.toString(id),type+"" };
		db.delete(TABLE_NAME, where, whereValue);

	}
	
	
	public void delete(String title,int type) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where =" title = ? and type = ?" ;
		String[] whereValue = {title,type+""};
		db.delete(TABLE_NAME, where, whereValue);

	}

	/**
	 * Each map key is used as the row id and its value as the new column values. Rows are updated
	 * one at a time, in the map's iteration order.
	 */
	public void update(Map<Integer, ContentValues> map) {
		Set<Integer> set = map.keySet();
		Iterator<Integer> it = set.iterator();
		int id;
		while (it.hasNext()) {
			id = it.next();
			update(id, map.get(id));
		}
	}

	public void update(long id, ContentValues cv) {
		SQLiteDatabase db = this.getWritableDatabase();
		String where = FIELD_ID + "=?";
		String[] whereValue = { String.valueOf(id) };
		db.update(TABLE_NAME, cv, where, whereValue);
	}

	/**
	 * Opening the database and closing it again makes the framework run onCreate or onUpgrade
	 * straight away, instead of on the first real query.
	 */
	public void init() {
		SQLiteDatabase db = this.getReadableDatabase();
		db.close();
	}

	public void setTableName(String tableName) {
		TABLE_NAME = tableName;
	}
}
