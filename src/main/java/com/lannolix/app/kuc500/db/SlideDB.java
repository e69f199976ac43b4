/*
 * Keeps the slideshow sequence: each photo id appears once, in the order it was first inserted,
 * with its thumbnail URL, large URL, title and page. Readers step through it by _id with
 * find_nextItem and count what is left with count_lastItem.
 */
package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannolix.app.kuc500.ItemPT;

/**
 * スライドショー DB
 */
public class SlideDB extends ComDB {

	static final String TAG="SlideDB";
	static final String DB="slide.db";

	static final String TABLE="tb_slide";

	/**
	 * Unlike tb_show, pid is unique here.
	 */
	static final String CREATE_TABLE=
	    "create table tb_slide (_id integer primary key autoincrement,"
			 + "  pid text null unique"
			 + ", s_url_t text null"
			 + ", s_url text null"
			 + ", s_title text null"
			 + ", p_num integer null" +
	 " );";

	private static SlideDB m_Instance = null;

	private SlideDB(Context c){
		super(c, DB, TABLE, CREATE_TABLE);
	}
	public static synchronized SlideDB getInstance(Context c){
		if (m_Instance == null) {
			m_Instance = new SlideDB(c.getApplicationContext());
		}
		return m_Instance;
	}

	/** 1件登録 (既にある pid は登録しない) */
	public long insert_byItem(ItemPT item) {
		long ret = 0;
		try {
			ContentValues val = new ContentValues();
			val.put("pid", item.getId().toString());
			val.put("s_url_t", item.getUrl_img_t().toString());
			val.put("s_url", item.getImageURL().toString());
			val.put("s_title", item.getName().toString());
			val.put("p_num", item.getPnum());
			// Returns the new _id, or -1 when the pid is already present and the row is skipped.
			ret = getWritableDatabase().insertWithOnConflict(TABLE, null, val, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** pid の行 */
	public Cursor find_itemByPid(String pid) {
		Cursor ret = null;
		try {
			ret = getReadableDatabase().query(TABLE, null,
					"pid = ?", new String[]{ pid }, null, null, "_id");
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** _id の次の1行 */
	public Cursor find_nextItem(int id) {
		Cursor ret = null;
		try {
			ret = getReadableDatabase().query(TABLE, null,
					"_id > ?", new String[]{ String.valueOf(id) }, null, null, "_id", "1");
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** _id より後の件数 (1列目) */
	public Cursor count_lastItem(int id) {
		Cursor ret = null;
		try {
			// The cursor has one row whose column 0 is the count; e.g. with _ids 1 to 10 and id 7
			// it reads 3.
			ret = getReadableDatabase().rawQuery(
					"select count(*) from tb_slide where _id > ?", new String[]{ String.valueOf(id) });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
