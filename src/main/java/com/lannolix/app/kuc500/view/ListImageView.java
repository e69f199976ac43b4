/*
 * Shows a list item's cached image by polling ImageCacheDB with a self-rescheduling Runnable until
 * a file for the item is recorded or an attempt limit is reached. setItem supplies the item,
 * execute resets the shared attempt counter and posts the first check, and each miss posts a fresh
 * checkHandler after a delay. Recognised image types are decoded from app-private storage; any
 * other type, the limit, or any exception shows the not-found icon.
 */
package com.lannolix.app.kuc500.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannolix.app.kuc500.ItemPT;
import com.lannolix.app.kuc500.R;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.StringUtil;

public  class ListImageView extends ImageView {

	private static final String TAG          = "ListImageView";
	Context    mContext;
	ItemPT     mItem=  new ItemPT();
	/**
	 * Attempts made in the current polling chain; checkHandler reads and increments it, and only
	 * execute resets it.
	 */
	int        m_CountHdl = 0;
	AppConst   m_Const  = new AppConst();
	StringUtil m_String = new StringUtil();
	
	public ListImageView(Context context) {
		super(context);
		mContext = context;
	}
	public 	ListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public 	ListImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	/**
	 * Must be called before execute, because each check reads this item's id.
	 */
	public void setItem(ItemPT item){
		this.mItem = item;
	}
	void setImageNotFound( ){
		this.setScaleType(ScaleType.CENTER);
		this.setImageResource(R.drawable.ic_delete);
	}
	public  static final int    IMG_DOWNLOADING  = 1;
	void setImageNowLoading(){
		this.setScaleType(ScaleType.CENTER);
		this.setImageResource(R.drawable.ic_menu_rotate);
	}
	// 画像ファイルの確認を開始する
	public void execute()  throws Exception {
		try{
				m_CountHdl = 0;
				// A no-argument Handler posts to the calling thread's Looper, so execute must run
				// on a thread that has one, and every later check runs there too.
				Handler hdl = new Handler();
				hdl.postDelayed(new checkHandler(), 1);

		} catch (Exception e) {
			throw e;
		}			
		
	} 
	// 画像ファイルの有無を確認し、無ければ再確認を予約する
	class checkHandler implements Runnable {
		public void run(){
			 try{
				    String s_id = mItem.getId().toString();
	           		 // The strict comparison allows at most N lookups for a limit N: after N
	           		 // misses the counter equals N, and the next run shows not-found.
	           		 if ( m_CountHdl < m_Const.NUM_MAX_THREAD_COUNT_30) {
			           		setImageNowLoading();
	           			 
	           			if ( m_String.Is_nullOrEmpty(s_id) ) {
	           				ImageCacheDB db = ImageCacheDB.getInstance(mContext);
	           				Cursor cursor = db.existsFile_byId(s_id);
	           				if (cursor.moveToFirst()) {
	           					// ファイル有の場合
	           					String filename = cursor.getString( cursor.getColumnIndex("fileName"));
	           					String s_type = cursor.getString( cursor.getColumnIndex("type"));
	           				    if (s_type.equals("image/jpg") ||
	           				    	s_type.equals("image/jpeg")||
	           				    	s_type.equals("image/png") ||
	           				    	s_type.equals("image/gif")){
	           				    	Drawable dr = Drawable.createFromPath( mContext.getFileStreamPath(filename).getAbsolutePath() );
	           				    	setImageDrawable(dr);
	           				    	setScaleType(ScaleType.FIT_CENTER);
	           				    	setVisibility(VISIBLE);
	           				    } else {
	           				    	setImageNotFound();
	           				    }
	           				} else  {
	           					// ファイルが無い場合 , 取得されていないなら 
	           					m_CountHdl++;
	           					// 0.5秒後に再確認する
	           					Handler hdl = new Handler();
	           					hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);
	           					
	           				}	
	           				cursor.close();
	           			}

           		 } else {
           			setImageNotFound();
           		 }

			 } catch (Exception e) {
				 // A failure here ends the polling with the not-found icon.
				 e.printStackTrace();
				 setImageNotFound();
			 }
		}
	}

}
