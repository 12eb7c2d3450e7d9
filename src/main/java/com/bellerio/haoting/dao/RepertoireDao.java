/*
 * Keeps repertoire rows in the repertoire table, split by an integer type column. The three
 * readers differ only in their filter and hand their cursor to one mapper that reads columns by
 * position. save inserts one row; for type 1 it keeps only the lowercased file names of the audio
 * paths, for other types the values as given. The delete overloads pass their keys straight to
 * DBHelper.
 */
package com.bellerio.haoting.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bellerio.haoting.data.pojo.Repertoire;

import java.util.ArrayList;
import java.util.List;

public class RepertoireDao extends Dao {
	private final static String REPERTOIRE = "repertoire";

	public RepertoireDao(Context context) {
		super(context);
		db.setTableName(REPERTOIRE);
	}

	public List<Repertoire> getList(int type) {
		// This column order must match the indexes read in getList(Cursor); the other two queries
		// use the same order.
		Cursor c = db.query(new String[] { "id", "title", "name", "pic", "bigPic", "mp3", "mp32", "mp33", "type" }, "type = ?", new String[] { type + "" },
				null, null, null);

		return getList(c);
	}

	public List<Repertoire> getListByName(String title, int type) {
		Cursor c = db.query(new String[] { "id", "title", "name", "pic", "bigPic", "mp3", "mp32", "mp33", "type" }, "title = ? and type = ?",
				new String[] { title, type + "" }, null, null, null);
		return getList(c);
	}

	public List<Repertoire> getListById(String id) {
		Cursor c = db.query(new String[] { "id", "title", "name", "pic", "bigPic", "mp3", "mp32", "mp33", "type" }, "id = ?", new String[] { id }, null, null, null);
		return getList(c);
	}

	/**
	 * Maps each row by position, 0 for id through 7 for mp33, then closes the cursor; a null
	 * cursor gives an empty list.
	 */
	private List<Repertoire> getList(Cursor c) {
		List<Repertoire> repertoireList = new ArrayList<Repertoire>();
		if (c != null) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				Repertoire r = new Repertoire();
				r.setId(c.getLong(0));
				r.setTitle(c.getString(1));
				r.setName(c.getString(2));
				r.setPic(c.getString(3));
				r.setBigPic(c.getString(4));
				r.setMp3(c.getString(5));
				r.setMp32(c.getString(6));
				r.setMp33(c.getString(7));
				repertoireList.add(r);
			}
			c.close();
		}
		return repertoireList;
	}

	public void save(Repertoire r, int type) {
		ContentValues cv = new ContentValues();
		String mp3;
		String mp32 = "";
		String mp33 = "";
		// For type 1, getMp3 must not be null. Everything after the last slash is kept and
		// lowercased, so "a/b/Song.MP3" becomes "song.mp3"; with no slash lastIndexOf gives -1 and
		// the whole string is kept.
		if (type == 1) {
			mp3 = r.getMp3().substring(r.getMp3().lastIndexOf("/") + 1, r.getMp3().length()).toLowerCase();
			// mp32 and mp33 stay empty when they are null, empty or the text "null" in any letter
			// case.
			if (r.getMp32() != null && !r.getMp32().equalsIgnoreCase("null") && !r.getMp32().equalsIgnoreCase(""))
				mp32 = r.getMp32().substring(r.getMp32().lastIndexOf("/") + 1, r.getMp32().length()).toLowerCase();
			if (r.getMp33() != null && !r.getMp33().equalsIgnoreCase("null") && !r.getMp33().equalsIgnoreCase(""))
				mp33 = r.getMp33().substring(r.getMp33().lastIndexOf("/") + 1, r.getMp33().length()).toLowerCase();
		} else {
			mp3 = r.getMp3();
			mp32 = r.getMp32();
			mp33 = r.getMp33();
		}
		// No id is put, so the object's id is not written into the new row.
		cv.put("title", r.getTitle());
		cv.put("name", r.getName());
		cv.put("pic", r.getPic());
		cv.put("bigPic", r.getBigPic());
		cv.put("mp3", mp3);
		cv.put("mp32", mp32);
		cv.put("mp33", mp33);
		cv.put("type", type);
		db.insert(cv);
	}

	public void delete(long id) {
		db.delete(id);
	}

	public void delete(long id, int type) {
		db.delete(id, type);
	}

	public void delete(String title, int type) {
		db.delete(title, type);
	}

	public String getApi(String api, long questionId) {
		return api + "_" + questionId;
	}
}
