package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannolix.app.kuc500.ItemPT;

import java.util.ArrayList;

/**
 * 画像キャッシュ DB (c_flg=1 でダウンロード済)
 */
public class ImageCacheDB extends SQLiteOpenHelper {

	static final String TAG="ImageCacheDB";
	/**
	 * Raising DB_VERSION runs onUpgrade, which drops tb_imgcache and recreates it; the saved
	 * files stay behind.
	 */
	static final String DB="imgcache.db";

	static final int DB_VERSION= 1;

	static final String TABLE="tb_imgcache";

	static final String CREATE_TABLE=
	    "create table tb_imgcache (_id integer primary key autoincrement,"
			 + "  pid text null"
			 + ", url text null"
			 + ", fileName text null"
			 + ", type text null"
			 + ", c_flg integer default 0"
			 + ", ins_date text default (datetime('now'))" +
	 " );";

	static final String DROP_TABLE=
		"drop table tb_imgcache;";

	private static ImageCacheDB m_Instance = null;

	private ImageCacheDB(Context c){
		super(c, DB ,null, DB_VERSION );
	}
	public static synchronized ImageCacheDB getInstance(Context c){
		if (m_Instance == null) {
			m_Instance = new ImageCacheDB(c.getApplicationContext());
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

	/** 未登録の id だけ一括登録 (1トランザクション) */
	public void insert_byTran(ArrayList<ItemPT> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i=0; i<list.size(); i++) {
				ItemPT item = list.get(i);
				String pid = item.getId().toString();
				Cursor c = db.query(TABLE, new String[]{ "_id" },
						"pid = ?", new String[]{ pid }, null, null, null);
				boolean b_found = c.moveToFirst();
				c.close();
				if (b_found == false) {
					ContentValues val = new ContentValues();
					val.put("pid", pid);
					val.put("url", item.getImageURL().toString());
					val.put("c_flg", 0);
					db.insert(TABLE, null, val);
				}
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
			ret = getReadableDatabase().query(TABLE, new String[]{ "_id", "fileName" },
					"ins_date < datetime('now', ?)", new String[]{ "-" + days + " days" },
					null, null, null);
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 日数より古い行を削除 */
	public int delete_oldItem(String days) {
		int ret = 0;
		try {
			ret = getWritableDatabase().delete(TABLE,
					"ins_date < datetime('now', ?)", new String[]{ "-" + days + " days" });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
