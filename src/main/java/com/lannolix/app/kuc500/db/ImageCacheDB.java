/*
 * Tracks one picture file per photo id. insert_byTran registers ids with c_flg 0, update_byFile
 * records the saved file name and Content-Type and sets c_flg 1, existsFile_byId tells whether a
 * file is ready, and find_oldItem lists rows for clean-up. pid is unique, so each photo has at
 * most one row.
 */
package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannolix.app.kuc500.ItemPT;

import java.util.ArrayList;

/**
 * 画像キャッシュ DB (c_flg=1 でダウンロード済)
 */
public class ImageCacheDB extends ComDB {

	static final String TAG="ImageCacheDB";
	static final String DB="imgcache.db";

	static final String TABLE="tb_imgcache";

	static final String CREATE_TABLE=
	    "create table tb_imgcache (_id integer primary key autoincrement,"
			 + "  pid text null unique"
			 + ", url text null"
			 + ", fileName text null"
			 + ", type text null"
			 + ", c_flg integer default 0"
			 + ", ins_date text default (datetime('now'))" +
	 " );";

	private static ImageCacheDB m_Instance = null;

	private ImageCacheDB(Context c){
		super(c, DB, TABLE, CREATE_TABLE);
	}
	public static synchronized ImageCacheDB getInstance(Context c){
		if (m_Instance == null) {
			m_Instance = new ImageCacheDB(c.getApplicationContext());
		}
		return m_Instance;
	}
	/** 未登録の id だけ一括登録 (1トランザクション) */
	public void insert_byTran(ArrayList<ItemPT> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i=0; i<list.size(); i++) {
				ItemPT item = list.get(i);
				ContentValues val = new ContentValues();
				val.put("pid", item.getId().toString());
				val.put("url", item.getImageURL().toString());
				val.put("c_flg", 0);
				// CONFLICT_IGNORE skips a pid that is already present, so a row already marked 1
				// keeps its file name and is not reset to 0.
				db.insertWithOnConflict(TABLE, null, val, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/** ダウンロード済なら fileName, type の1行 (未なら空) */
	public Cursor existsFile_byId(String id) {
		Cursor ret = null;
		try {
			// An empty cursor means either no row or a row still at c_flg 0; callers test
			// moveToFirst.
			ret = getReadableDatabase().query(TABLE, new String[]{ "fileName", "type" },
					"pid = ? and c_flg = 1", new String[]{ id }, null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** ダウンロード済にする (ファイル名と Content-Type) */
	public int update_byFile(String id, String fileName, String contentType) {
		int ret = 0;
		try {
			ContentValues val = new ContentValues();
			val.put("fileName", fileName);
			val.put("type", contentType);
			val.put("c_flg", 1);
			// Returns the number of rows changed, which is 0 if the pid was never registered.
			ret = getWritableDatabase().update(TABLE, val, "pid = ?", new String[]{ id });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 日数より古い行 (fileName) */
	public Cursor find_oldItem(String days) {
		Cursor ret = null;
		try {
			// Uses the same cutoff text as ComDB.delete_oldItem, so the files named in these rows
			// can be removed before the rows themselves are deleted.
			ret = getReadableDatabase().query(TABLE, new String[]{ "_id", "fileName" },
					"ins_date < datetime('now', ?)", new String[]{ "-" + days + " days" },
					null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
