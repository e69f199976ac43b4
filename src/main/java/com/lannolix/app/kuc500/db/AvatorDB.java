package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * アバター DB (c_flg=1 でダウンロード済)
 */
public class AvatorDB extends SQLiteOpenHelper {

	static final String TAG="AvatorDB";
	/**
	 * Raising DB_VERSION runs onUpgrade, which drops tb_avator and recreates it; the saved
	 * files stay behind.
	 */
	static final String DB="avator.db";

	static final int DB_VERSION= 1;

	static final String TABLE="tb_avator";

	static final String CREATE_TABLE=
	    "create table tb_avator (_id integer primary key autoincrement,"
			 + "  uid text null"
			 + ", url text null"
			 + ", type text null"
			 + ", c_flg integer default 0"
			 + ", ins_date text default (datetime('now'))" +
	 " );";

	static final String DROP_TABLE=
		"drop table tb_avator;";

	private static AvatorDB m_Instance = null;

	private AvatorDB(Context c){
		super(c, DB ,null, DB_VERSION );
	}
	public static synchronized AvatorDB getInstance(Context c){
		if (m_Instance == null) {
			m_Instance = new AvatorDB(c.getApplicationContext());
		}
		return m_Instance;
	}
	@Override
	public void onCreate (SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion ,int newVersion)
	{
		Log.w(TAG , "Version mismatch :" + oldVersion +" to "+ newVersion);
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}

	/** uid の行 (状態問わず) */
	public Cursor exists_byId(String uid) {
		Cursor ret = null;
		try {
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

	/** 全件削除 */
	public void delete_all() {
		try {
			getWritableDatabase().delete(TABLE, null, null);
		} catch (Exception e) {
			throw e;
		}
	}
}
