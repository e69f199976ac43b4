/*
 * Stores photo list rows in tb_show, each tagged with a list number kbn and the page p_num it came
 * from. insert_byTran writes a whole page in one transaction, find_showItem reads one kbn back in
 * _id order a block at a time, and find_tblId maps a photo id to its rows. The single shared
 * instance works like the other ComDB subclasses, and callers close the cursors.
 */
package com.lannolix.app.kuc500.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannolix.app.kuc500.ItemPT;

import java.util.ArrayList;

/**
 * 表示一覧 DB (kbn 毎の写真リスト)
 */
public class HscDB2 extends ComDB {

	static final String TAG="HscDB2";
	static final String DB="hsc2.db";

	static final String TABLE="tb_show";

	static final String CREATE_TABLE=
	    "create table tb_show (_id integer primary key autoincrement,"
			 + "  pid text null"
			 + ", name text null"
			 + ", descr text null"
			 + ", url_img_t text null"
			 + ", url_img text null"
			 + ", usr_id text null"
			 + ", usr_fullname text null"
			 + ", usr_avator text null"
			 + ", camera text null"
			 + ", lens text null"
			 + ", focal text null"
			 + ", iso text null"
			 + ", shutter text null"
			 + ", aperture text null"
			 + ", create_at text null"
			 + ", location text null"
			 + ", rating text null"
			 + ", categ text null"
			 + ", kbn integer null"
			 + ", p_num integer null"
			 + ", ins_date text default (datetime('now'))" +
	 " );";

	private static HscDB2 m_Instance = null;

	private HscDB2(Context c){
		super(c, DB, TABLE, CREATE_TABLE);
	}
	public static synchronized HscDB2 getInstance(Context c){
		if (m_Instance == null) {
			m_Instance = new HscDB2(c.getApplicationContext());
		}
		return m_Instance;
	}


	/** kbn の行を _id >= i_min から _id 順に最大 limit 件 */
	public Cursor find_showItem(int i_min, int limit, int kbn) {
		Cursor ret = null;
		try {
			// Rows come back in insertion order, so passing the last _id read plus one as i_min
			// fetches the next block; e.g. i_min 41 and limit 20 give up to 20 rows of that kbn
			// with _id 41 or higher.
			ret = getReadableDatabase().query(TABLE, null,
					"kbn = ? and _id >= ?",
					new String[]{ String.valueOf(kbn), String.valueOf(i_min) },
					null, null, "_id", String.valueOf(limit));
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** pid の _id */
	public Cursor find_tblId(String pid) {
		Cursor ret = null;
		try {
			// pid is not unique in this table, so one photo stored under several kbn values yields
			// several _id rows.
			ret = getReadableDatabase().query(TABLE, new String[]{ "_id" },
					"pid = ?", new String[]{ pid }, null, null, "_id");
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	/** 一括登録 (1トランザクション) */
	public void insert_byTran(ArrayList<ItemPT> list, int kbn, int page) {
		SQLiteDatabase db = getWritableDatabase();
		// Work between beginTransaction and endTransaction is committed only if
		// setTransactionSuccessful ran, so one failing row rolls back the whole list.
		db.beginTransaction();
		try {
			for (int i=0; i<list.size(); i++) {
				ItemPT item = list.get(i);
				ContentValues val = new ContentValues();
				// Every getter must return non-null: a null makes toString throw, the transaction
				// is never marked successful, and nothing from this list is stored.
				val.put("pid", item.getId().toString());
				val.put("name", item.getName().toString());
				val.put("descr", item.getDesc().toString());
				val.put("url_img_t", item.getUrl_img_t().toString());
				val.put("url_img", item.getImageURL().toString());
				val.put("usr_id", item.getUsrId().toString());
				val.put("usr_fullname", item.getUsr_fullName().toString());
				val.put("usr_avator", item.getUsrAvator().toString());
				val.put("camera", item.getCamera().toString());
				val.put("lens", item.getLens().toString());
				val.put("focal", item.getFocal().toString());
				val.put("iso", item.getIso().toString());
				val.put("shutter", item.getShutter().toString());
				val.put("aperture", item.getAperture().toString());
				val.put("create_at", item.getCreate_at().toString());
				val.put("location", item.getLocation().toString());
				val.put("rating", item.getRating().toString());
				val.put("categ", item.getCateg().toString());
				val.put("kbn", kbn);
				val.put("p_num", page);
				db.insert(TABLE, null, val);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			db.endTransaction();
		}
	}
}
