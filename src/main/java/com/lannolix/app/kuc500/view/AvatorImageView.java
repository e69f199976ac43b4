/*
 * Shows a user's avatar by polling a local avatar database from a Handler until the image is
 * recorded as complete, then decoding it from app-private storage. Callers send an IMG_DOWNLOADING
 * message with an ItemPT in obj and an attempt count in arg1. Each miss re-sends the message with
 * the count plus one. Subclasses supply the not-found and loading images.
 */
package com.lannolix.app.kuc500.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannolix.app.kuc500.ItemPT;
import com.lannolix.app.kuc500.db.AvatorDB;
import com.lannolix.fw.AppConst;

public abstract class AvatorImageView extends ImageView {
	private static final String TAG = "AvatorImageView";
	static AppConst      m_Const = new AppConst();
	
	public AvatorImageView(Context context) {
		super(context);
	}
	public AvatorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AvatorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public  abstract void setImageNotFound();
	public  static final int    IMG_DOWNLOADING  = 1;
	public  abstract void setImageNowLoading();
	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the Looper of
	 * the thread that constructs the view.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == IMG_DOWNLOADING) {
				Context cxt = AvatorImageView.this.getContext();
				ItemPT mItem=  (ItemPT) msg.obj;
				
				String s_uid = mItem.getUsrId().toString();
				int nHandleCount = msg.arg1;
				AvatorDB db = AvatorDB.getInstance(cxt);
				
				if ( (s_uid != null) &&(! s_uid.equals("")) ) {
					Cursor c  = db.Is_complete_byId(s_uid);
					// A matching row means the download finished; the file name is then built from
					// the user id rather than read from the row.
					if (c.moveToFirst()) {
						// 35.jpgのファイルが1件あればＯＫ -----------------------
						String filename = (m_Const.STR_HD_AVA +  mItem.getUsrId().toString() + ".jpg") ;
						String s_type = c.getString( c.getColumnIndex("type"));
						if (s_type.equals("image/jpg") ||
								s_type.equals("image/jpeg")||
								s_type.equals("image/png") ||
								s_type.equals("image/gif")){
							 // getFileStreamPath resolves the name inside the app's private files
							 // directory.
							 Drawable dr = Drawable.createFromPath( cxt.getFileStreamPath(filename).getAbsolutePath() );
							 AvatorImageView.this.setImageDrawable(dr);
							 AvatorImageView.this.setScaleType(ScaleType.FIT_CENTER);
				
						} else{
							setImageNotFound();
						}
					} else   {
						// 無い場合は、対処する。リトライする
						if (nHandleCount <= m_Const.NUM_MAX_THREAD_COUNT_30) { // 30は暫定(15sec)
							Message message = obtainMessage(IMG_DOWNLOADING, (nHandleCount + 1) , 0, mItem);
							long futureTime = SystemClock.uptimeMillis() + m_Const.NUM_TIME_THREAD_500;
							sendMessageAtTime(message, futureTime);
						} else {
							setImageNotFound();
						}
					}
					c.close();
				} else {
					setImageNotFound();
				}
			}
		}
	};
}
