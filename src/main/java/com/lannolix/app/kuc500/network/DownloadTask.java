/*
 * Runs in the background to download the large picture of each photo in a list into app-private
 * storage, skipping photos whose ImageCacheDB row is already marked done. A successful download
 * writes the file and then records its name and Content-Type. A failed download is logged and left
 * unmarked, so a later run tries it again.
 */
package com.lannolix.app.kuc500.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lannolix.app.kuc500.ItemPT;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.fw.StringUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*********************************************************************
 * 写真画像 :ダウンロードTask
 *
 *********************************************************************/
public class DownloadTask extends AsyncTask<ArrayList<ItemPT>, Void, Void> {
	private static final String TAG = "DownloadTask";
	private static final String STR_HD_IMG = "img_";
	private Context mContext;
	StringUtil m_String =new StringUtil();

    public DownloadTask(Context context) {
        mContext = context;
     }
	@Override
	// 引数Params：List型ItemPT
	protected Void doInBackground(ArrayList<ItemPT>... Params) {
		try {
			// Only the first list passed to execute is processed.
			ArrayList<ItemPT> list = Params[0];
			ImageCacheDB  m_mainDB = ImageCacheDB.getInstance(mContext);
			ItemPT item;
			String s_id="", s_url="", s_fnm="";
			Cursor cursor;

			// --< for >--
			for(int i=0 ; i<list.size() ; i++){
				item=list.get(i);
				s_id = item.getId().toString();
				s_url = item.getImageURL().toString();
				// id "7" → img_7.jpg (app-private)
				s_fnm = STR_HD_IMG + s_id + ".jpg";

				if(m_String.Is_nullOrEmpty(s_id)){
					cursor = m_mainDB.existsFile_byId( s_id );
					// moveToFirst is true only for a row at c_flg 1, so a photo that is registered
					// but not yet done is fetched.
					boolean b_done = cursor.moveToFirst();
					cursor.close();
					// 未ダウンロード
					if (b_done == false) {
						HttpURLConnection con = null;
						try{
							// --< DL >--
							con = (HttpURLConnection) new URL(s_url).openConnection();
							int code = con.getResponseCode();
							// Any status other than 200 throws into the catch below, so no file is
							// recorded for that photo.
							if (code != HttpURLConnection.HTTP_OK) {
								throw new Exception("HTTP " + code + " : " + s_url);
							}
							String s_ctyp = con.getContentType();
							// Both streams are closed also when reading or writing fails partway.
							try (InputStream inputStream = con.getInputStream();
									FileOutputStream out = mContext.openFileOutput(s_fnm, Context.MODE_PRIVATE)) {
								// The file is marked done below only after both streams have
								// closed without error, so a partly written file stays unmarked.
								byte[] buf = new byte[1024 * 4];
								int len = 0;
								// read returns -1 at the end of the stream, which ends the loop.
								while ((len = inputStream.read(buf)) > 0) {
									out.write(buf, 0, len);
								}
							}
							//--< update >--
							m_mainDB.update_byFile(s_id, s_fnm, s_ctyp);
						}catch (Exception e) {
							// 未ダウンロードのまま次へ
							Log.e(TAG, e.getClass().getSimpleName() + " : " + s_url, e);
						}finally {
							// disconnect runs on success and on failure alike, releasing the
							// connection before the next photo.
							if (con != null) {
								con.disconnect();
							}
						}
					}//if_notfound
				}
			}// for_end

		} catch (Exception e) {
		   e.printStackTrace();
		}
		return null;
	}

}//class
