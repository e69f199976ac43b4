/*
 * Base helper that gives each subclass one SQLite file holding one table. The subclass passes the
 * file name, the table name and the create statement; onCreate runs the statement on first open,
 * and onUpgrade drops the table and runs it again. It also provides two delete helpers shared by
 * all subclasses.
 */
package com.lannolix.app.kuc500.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * DB 共通 (1 DB に 1 テーブル)
 */
class ComDB extends SQLiteOpenHelper {

	static final String TAG="ComDB";
	/**
	 * Raising DB_VERSION runs onUpgrade, which drops the table and recreates it.
	 */
	static final int DB_VERSION= 1;

	final String m_Table;
	final String m_Create;

	ComDB(Context c, String db, String table, String create){
		super(c, db ,null, DB_VERSION );
		m_Table = table;
		m_Create = create;
	}
	@Override
	public void onCreate (SQLiteDatabase db)
	{
		db.execSQL(m_Create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion ,int newVersion)
	{
		Log.w(TAG , "Version mismatch :" + oldVersion +" to "+ newVersion);
		db.execSQL("drop table " + m_Table + ";");
		onCreate(db);
	}

	/** 全件削除 */
	public void delete_all() {
		try {
			getWritableDatabase().delete(m_Table, null, null);
		} catch (Exception e) {
			throw e;
		}
	}

	/** 日数より古い行を削除 (ins_date) */
	public int delete_oldItem(String days) {
		int ret = 0;
		try {
			// days "1" gives datetime('now', '-1 days'); ins_date holds the same text format, so
			// this text comparison picks the rows older than that moment.
			ret = getWritableDatabase().delete(m_Table,
					"ins_date < datetime('now', ?)", new String[]{ "-" + days + " days" });
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
}
