/*
 * Downloads avatar images in the background for a list of ItemPT entries and saves each one as a
 * private app file named from STR_HD_AVA, the user id and ".jpg". For each item it looks the id up
 * in AvatorDB. Only when no row exists does it insert a row, fetch the URL over HTTP, write the
 * body to the file and then record the content type on that row. A failed download deletes the row
 * it just inserted, so a later run can try that id again.
 */
package com.lannolix.app.kuc500.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lannolix.app.kuc500.ItemPT;
import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.StringUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/*********************************************************************
 * アイコン :ダウンロードTask
 *
 *********************************************************************/
public class AvatorDownloadTask extends AsyncTask<ArrayList<ItemPT>, Void, Void> {
	private static final String TAG = "AvatorDownloadTask";
	/**
	 * Used both to open AvatorDB and to create the image file in app-private storage.
	 */
	private Context mContext;
	static AppConst m_Const =new AppConst();
	StringUtil m_String =new StringUtil();

    public AvatorDownloadTask(Context context) {
        mContext = context;
     }
	@Override
	// 引数Params：List型ItemPT
	protected Void doInBackground(ArrayList<ItemPT>... Params) {
		try {
			// Only the first list passed to execute is processed; any further lists are ignored.
			ArrayList<ItemPT> list = Params[0];
			String s_uid="", s_url="", s_fnm_ava="";
			ItemPT item;
			long oid = 0;
			FileOutputStream out = null;
			InputStream inputStream = null;
			HttpGet httpRequest = null;
			HttpClient httpclient =null;
			AvatorDB  m_mainDB = AvatorDB.getInstance(mContext);
			Cursor cursor;
			
			// --< for >--
			for(int i=0 ; i<list.size() ; i++){
				item=list.get(i);
				s_uid = item.getUsrId().toString();
				s_url = item.getUsrAvator().toString();
				// For example, user id "42" gives STR_HD_AVA + "42.jpg".
				s_fnm_ava =m_Const.STR_HD_AVA + s_uid + ".jpg";
				
				if(m_String.Is_nullOrEmpty(s_uid)){
					cursor = m_mainDB.exists_byId( s_uid );
					// DBにデータがない
					if (cursor.moveToFirst() == false ) {
						// Reset for each item, so a failure deletes only this item's row and
						// closes only its streams.
						oid = 0; out = null; inputStream = null;
						try{
							// The row is inserted before downloading, and the returned oid links
							// the later update or delete to this row.
							oid =m_mainDB.insert_byId(s_url, s_uid);
							// --< DL >--
							httpRequest = new HttpGet(s_url);
							httpclient = new DefaultHttpClient();
							HttpResponse response = httpclient.execute(httpRequest);
							HttpEntity httpEntity = response.getEntity();
							// The buffered entity reads the whole response into memory before the
							// output file is opened.
							BufferedHttpEntity bufferHttpEntity = new BufferedHttpEntity(httpEntity);
							String s_ctyp = httpEntity.getContentType().getValue();
							out = mContext.openFileOutput(s_fnm_ava,Context.MODE_PRIVATE);
							inputStream = bufferHttpEntity.getContent();
							final int BUFFER_SIZE = 1024 * 4;
					    	byte[] buf = new byte[BUFFER_SIZE];
					    	int len = 0;
					    	// Copies in 4 KB chunks until read signals end of stream.
					    	while ((len = inputStream.read(buf)) > 0) {
					    		out.write(buf, 0, len);
						    }
					    	out.close();
					    	inputStream.close();
					    	//--< update >--
					    	m_mainDB.update_byCflg(oid, s_ctyp);
						}catch (Exception e) {
							Log.e(TAG, e.getClass().getSimpleName(), e);
							// oid stays 0 when the insert itself threw, so no delete is tried.
							if (oid > 0) {
								try {m_mainDB.delete(oid); } 
								catch (Exception e2) { Log.e(TAG, e2.getClass().getSimpleName(), e2);  }
							                     	}
							}finally {
								try { if (out != null) out.close(); if (inputStream != null) inputStream.close(); }
								catch (Exception e3) { Log.e(TAG, e3.getClass().getSimpleName(), e3); }
								if (httpclient != null) {
									// Each item gets its own client, and this shuts it down after
									// the item's download.
									httpclient.getConnectionManager().shutdown();
						                 				}//if_httpclient
						           }//try_finaliiy-end

					}//if_notfound
					// The cursor is closed whether or not a download ran.
					cursor.close();
				}
			}// for_end
			
		} catch (Exception e) {
		   // An error outside the per-item try, such as a failing lookup, ends the loop and skips
		   // the remaining items.
		   e.printStackTrace();
		}//try&catch
		return null;
	}
	
}//class
