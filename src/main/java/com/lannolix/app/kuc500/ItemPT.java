/*
 * Holds one photo's data for the slideshow: database row id, page and position numbers, category,
 * photo and owner ids and names, image addresses, description, camera details and an optional
 * decoded Bitmap. Most text fields start as empty strings, but m_Rating and m_TotalPage stay null
 * until they are set. The setters for description, date, camera, lens, aperture, focal length,
 * ISO, shutter and location pass values through get_nullConv, so a stored literal "null" becomes
 * an empty string. setImage fetches and decodes an image on the calling thread.
 */
package com.lannolix.app.kuc500;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 写真用Item
 */
public class ItemPT {
		// ログ用タグ
		private static final String TAG = "ItemPT";
		private long       mTblID=0;   //DB識別子
		private int        mPnum=0;    //ページ番号
		private int        mDnum=0;    //該当番号
		private int        mPkbn=0;    //カテゴリ区分
		private CharSequence	m_UsrId=""; 
		private CharSequence	m_UsrAvator="";
		private boolean     m_Complete=false;
		private boolean     m_StatNG=false; //status is abnormal flg
		private CharSequence	m_ID;
		private CharSequence	m_Categ;
		private CharSequence    m_Name;
		private CharSequence    m_Rating;
		private CharSequence  m_TotalPage;
		/**
		 * Null until setImage or setImage_file supplies a Bitmap, and set back to null when a
		 * download fails.
		 */
		private Bitmap          m_Image;
		private CharSequence	m_ImageURL;
		private CharSequence    m_Url_img_t;
		private CharSequence	m_Usr_fullName;
		private CharSequence	m_Desc;
		private CharSequence	m_Create_at;
		private CharSequence	m_Camera;
		private CharSequence	m_Lens;
		private CharSequence	m_Aperture;
		private CharSequence	m_Focal;
		private CharSequence	m_Iso;
		private CharSequence	m_Shutter;
		private CharSequence	m_Location;

		public ItemPT() {
			// ID初期化
			mTblID = 0;
			mPnum=0;
			mDnum=0;
			mPkbn=0;
			m_ID = "";
			m_Categ = "";
			// 画像初期化
			m_Image = null;
			m_Name = "";
			m_Complete = false;
			m_ImageURL ="";
			m_Url_img_t ="";
			m_Usr_fullName ="";
			m_Desc="";
			m_Create_at="";
			m_Camera="";
			m_Lens="";
			m_Aperture="";
			m_Focal="";
			m_Iso="";
			m_Shutter="";
			m_Location="";
			m_StatNG = false;
		}
		
		/** DB識別子 */
		public long getTblID() {
			return mTblID;
		}
		public void setTblID(long src) {
			mTblID = src;
		}
		
		/**カテゴリ区分*/
		public int getPkbn() {
			return mPkbn;
		}
		public void setPkbn( int src) {
			mPkbn = src;
		}
		
		/**ページ番号 */
		public int getPnum() {
			return mPnum;
		}
		public void setPnum( int src) {
			mPnum = src;
		}
		
		/**該当番号 */
		public int getDnum() {
			return mDnum;
		}
		public void setDnum( int src) {
			mDnum = src;
		}
		
		
		/** ID */
		public CharSequence getId() {
			return m_ID;
		}
		public void setId(CharSequence id) {
			m_ID = id;
		}
		/** カテゴリ */
		public CharSequence getCateg() {
			return m_Categ;
		}
		public void setCateg( CharSequence src) {
			m_Categ = src;
		}
		
		/** Name */
		public CharSequence getName() {
			return m_Name;
		}
		public void setName( CharSequence src) {
			m_Name = src;
		}

		/** Rating */
		public CharSequence getRating() {
			return m_Rating;
		}
		public void setRating( CharSequence src) {
			m_Rating = src;
		}
		
		/** TotalPage */
		public CharSequence getTotalPage() {
			return m_TotalPage;
		}
		public void setTotalPage( CharSequence src) {
			m_TotalPage = src;
		}

		/** 画像ファイルを指定 */
		//blockingされてしまう・・・
	    public void setImage( String urlStr ) {
	        // image stays null when the URL is malformed or the read fails, so a failed call
	        // clears any earlier Bitmap instead of keeping it.
	        Bitmap image = null;

	        try {
	            URL url = new URL( urlStr );
	            // try-with-resources closes the stream even if decoding throws; decodeStream
	            // returns null for data it cannot decode.
	            try (InputStream in = (InputStream)url.getContent()) {
	                image = BitmapFactory.decodeStream( in );
	            }
	        }
	        catch(MalformedURLException e) {
	            Log.e( TAG, e.getMessage());
	        }
	        catch( IOException e ) {
	            Log.e( TAG, e.getMessage());
	        }
	        m_Image = image;
	    }
		/** 画像を指定 */
	    public void setImage_file( Bitmap  bmp) {
	        m_Image = bmp;
	    }
		/** アイコン画像 */
		public Bitmap getIcon() {
			return m_Image;
		}
		/** アイコン画像 */
		public Bitmap getIcon_file(String src) {
			// Ignores its argument and returns the same Bitmap as getIcon.
			return m_Image;
		}
		/** 完了フラグ */
		public boolean getComplete() {
			return m_Complete;
		}
		public void setComplete(boolean src) {
			m_Complete = src;
		}
		
		/** fullName*/
		public CharSequence getUsr_fullName() {
			return m_Usr_fullName;
		}
		public void setUsr_fullName(CharSequence src) {
			m_Usr_fullName = src;
		}
		/** ユーザーID */
		public CharSequence getUsrId() {
			return m_UsrId;
		}
		public void setUsrId(CharSequence src) {
			m_UsrId = src;
		}
		/** アバター*/
		public CharSequence getUsrAvator() {
			return m_UsrAvator;
		}
		public void setUsrAvator(CharSequence src) {
			m_UsrAvator = src;
		}
		/** IMG_URL*/
		public CharSequence getImageURL() {
			return m_ImageURL;
		}
		public void setImageURL(CharSequence src) {
			m_ImageURL = src;
		}
		/** IMG_URL*/
		public CharSequence getUrl_img_t() {
			return m_Url_img_t;
		}
		public void setUrl_img_t(CharSequence src) {
			m_Url_img_t = src;
		}
		/** Desc*/
		public CharSequence getDesc() {
			return m_Desc;
		}
		public void setDesc(CharSequence src) {
			// src.toString() runs first, so a null argument throws NullPointerException before
			// get_nullConv is reached; the same holds for every converting setter below.
			m_Desc = get_nullConv( src.toString() ) ;
		}
		/** Create_at*/
		public CharSequence getCreate_at() {
			return m_Create_at;
		}
		public void setCreate_at(CharSequence src) {
			m_Create_at = get_nullConv( src.toString() );
		}
		
		/** modelcamera */
		public CharSequence getCamera() {
			return m_Camera;
		}
		public void setCamera(CharSequence src) {
			m_Camera = get_nullConv( src.toString() );
		}

		/** lens */
		public CharSequence getLens() {
			return m_Lens;
		}
		public void setLens(CharSequence src) {
			m_Lens = get_nullConv( src.toString() );
		}
		
		/** aperture */
		public CharSequence getAperture() {
			return m_Aperture;
		}
		public void setAperture(CharSequence src) {
			m_Aperture = get_nullConv( src.toString() );
		}

		/** focal_length */
		public CharSequence getFocal() {
			return m_Focal;
		}
		public void setFocal(CharSequence src) {
			m_Focal =  get_nullConv( src.toString() );
		}

		/** iso */
		public CharSequence getIso() {
			return m_Iso;
		}
		public void setIso(CharSequence src) {
			m_Iso = get_nullConv( src.toString() );
		}

		/** shutter_speed */
		public CharSequence getShutter() {
			return m_Shutter;
		}
		public void setShutter(CharSequence src) {
			m_Shutter = get_nullConv( src.toString() );
		}

		/** location */
		public CharSequence getLocation() {
			return m_Location;
		}
		public void setLocation(CharSequence src) {
			m_Location = get_nullConv( src.toString() );
		}
		
		/** "null" 文字列を空文字に変換 */
		private String  get_nullConv(String src)
		{
			// Returns "" for null or for exactly "null", and the trimmed text otherwise, so "
			// Canon " becomes "Canon". The comparison happens before trimming, so " null " comes
			// back as "null".
			String ret ="";
			
			try {
				if (src != null) {
					if (src.equals("null")  != true) {
						ret = src.trim();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return ret;
		}
		
		/** STATUS 異常*/
		public boolean getStatNG() {
			return m_StatNG;
		}
		public void setStatNG(boolean src) {
			m_StatNG = src;
		}		
	}
