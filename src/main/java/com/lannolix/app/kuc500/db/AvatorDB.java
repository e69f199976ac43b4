/*
 * Keeps one row per avatar download in its own SQLite file. A row is added with c_flg 0 before the
 * download and is marked 1, with its Content-Type, once the download is done. Rows can be looked
 * up by uid, removed by _id, or listed for clean-up. One shared instance, built on the application
 * context, serves every caller, and each Cursor returned must be closed by the caller.
 */
package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * アバター DB (c_flg=1 でダウンロード済)
 */
public class AvatorDB extends ComDB {

	static final String TAG="AvatorDB";
	static final String DB="avator.db";

	static final String TABLE="tb_avator";

	static final String CREATE_TABLE=
	    "create table tb_avator (_id integer primary key autoincrement,"
			 + "  uid text null"
			 + ", url text null"
			 + ", type text null"
			 + ", c_flg integer default 0"
			 + ", ins_date text default (datetime('now'))" +
	 " );";

	private static AvatorDB m_Instance = null;

	private AvatorDB(Context c){
		super(c, DB, TABLE, CREATE_TABLE);
	}
	public static synchronized AvatorDB getInstance(Context c){
		if (m_Instance == null) {
			// The application context is kept so that the singleton does not hold on to whichever
			// Activity first asked for it.
			m_Instance = new AvatorDB(c.getApplicationContext());
		}
		return m_Instance;
	}
	/** uid の行 (状態問わず) */
	public Cursor exists_byId(String uid) {
		Cursor ret = null;
		try {
			// uid has no unique constraint, so the cursor may hold several rows for one uid, in
			// either state.
			ret = getReadableDatabase().query(TABLE, null,
					"uid = ?", new String[]{ uid }, null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 登録 (未完了) → row id */
	public long insert_byId(String url, String uid) {
		long ret = 0;
		try {
			ContentValues val = new ContentValues();
			val.put("uid", uid);
			val.put("url", url);
			val.put("c_flg", 0);
			// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails; that id is
			// what update_byCflg and delete take.
			ret = getWritableDatabase().insert(TABLE, null, val);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 完了にする (Content-Type) */
	public int update_byCflg(long oid, String contentType) {
		int ret = 0;
		try {
			ContentValues val = new ContentValues();
			val.put("type", contentType);
			val.put("c_flg", 1);
			ret = getWritableDatabase().update(TABLE, val, "_id = ?", new String[]{ String.valueOf(oid) });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 1件削除 */
	public int delete(long oid) {
		int ret = 0;
		try {
			ret = getWritableDatabase().delete(TABLE, "_id = ?", new String[]{ String.valueOf(oid) });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 完了済の行 (type) */
	public Cursor Is_complete_byId(String uid) {
		Cursor ret = null;
		try {
			ret = getReadableDatabase().query(TABLE, new String[]{ "_id", "uid", "type" },
					"uid = ? and c_flg = 1", new String[]{ uid }, null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 全行 (uid) */
	public Cursor find_all() {
		Cursor ret = null;
		try {
			ret = getReadableDatabase().query(TABLE, new String[]{ "_id", "uid" },
					null, null, null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
