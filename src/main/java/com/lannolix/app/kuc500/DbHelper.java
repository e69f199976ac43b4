/*
 * Opens the SQLite database photo.db, whose only table, ms_key, has an autoincrement id and four
 * nullable text columns. The table is created on first open. On any version change it is dropped
 * and recreated, which discards every stored row.
 */
package com.lannolix.app.kuc500;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
	static final String TAG="DbHelper";
	static final String DB="photo.db";
	
	/**
	 * Raising this number makes onUpgrade drop and recreate ms_key on existing installs, deleting
	 * all saved rows.
	 */
	static final int DB_VERSION= 1;
	
	static final String CREATE_TABLE=
	    "create table ms_key (_id integer primary key autoincrement," 
			 + "  s_key text null"
			 + ", k_typ text null"
	   		 + ", s_uid text null"
		     + ", create_at text null" +
	 " );";	
	
	static final String DROP_TABLE=
		"drop table ms_key;";	

	public  DbHelper(Context c){
		super(c, DB ,null, DB_VERSION );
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
}
