/*
 * Shows one stored photo set as a full-screen horizontal slideshow with a dimmed title overlay and
 * an ad layer, and lets the user share, tweet, post to Tumblr or like the current photo. onCreate
 * reads the photo id, names and category from the launching Intent and builds the title overlay.
 * It then loads preferences and one page of rows from HscDB2, and hands those rows and the overlay
 * to ShowH_ScrollView. Each button handler asks DatArray for the current position under mPkbn and
 * takes that item from m_LIST. Liking runs in LikeTask, which posts a favorite request through
 * OauthClient with the token pair loaded by init_pref and reports the outcome on the UI thread.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;
import com.lannolix.fw.OauthClient;
import com.lannolix.fw.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

public class FAT010Act extends Activity 
{
	static final int LAUNCHED_ACTIVITY = 1;
	private static final String TAG="FAT010Act";
    private ProgressDialog mProgressDialog;
	/**
	 * Title overlay created by proc_dispView; it has to exist before proc_dispHsv passes it on to
	 * ShowH_ScrollView.
	 */
	View mViewInfo;
	ImageView m_BTN_tumb, m_BTN_tw;
	int	mMidWidth=0, mMidHeight=0;
	/**
	 * Category key used both for the row query in get_dbItems and for DatArray.getPositonHsv_kbn,
	 * so the loaded list and the on-screen position are looked up with the same value.
	 */
	int mPkbn=0;            //type
	/**
	 * Page size passed to find_showItem for the single load done in init_proc.
	 */
	int mOnePage_rec=20;    //レコード数
	private String m_ID="";
	private String m_Name="";
	private String m_fName="";
	String mFullName="";
	private String STR_DIR="";
	private String m_URL="";
	String m_PT_TYP="";
	String m_CAT_TYP="";
	String m_SC_KEY="";
	String m_SC_TYPE="";
	String  m_STR_TYP_URL="";
	String  m_LandKBN="";
	String mStatus="";

	/**
	 * Token pair, status and user id are filled by init_pref; they stay empty when the Intent
	 * carried no photo id, because init_proc then never runs.
	 */
	String  m_AccessToken=""; 
	String  m_AccessTokenSecret="";
	String mUSER_ID="";
	
	private	ItemPT       m_ITEM = new ItemPT();
	/**
	 * Photos of the current category, filled once by init_proc; every button handler indexes it
	 * with the DatArray position, so an empty list makes those lookups throw
	 * IndexOutOfBoundsException.
	 */
	private	ArrayList<ItemPT>   m_LIST = new ArrayList<ItemPT>();
	boolean       bDispInfo=false;
	/**
	 * Thresholds for Is_land1280: the width is compared in raw pixels before the height is checked
	 * in dp.
	 */
	int mLAND_width1200 = 1200;
	int mLAND_height740 = 740;
	int mPORT_width800  = 800;
	private	HttpUtil    m_Http = new HttpUtil();
	private	ComUtil     m_Util = new ComUtil();
	private	AppConst    m_Const = new AppConst();
	ComFunc2    m_Func2 = new ComFunc2();
	StringUtil  m_String = new StringUtil();

	// 2本指タッチ用インスタンス
	private ScaleGestureDetector scaleGestureDetector;
	// スワイプ用インスタンス
	private GestureDetector gestureDetector;
	
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        try {
        	// The window flag and the no-title feature are set before setContentView, because
        	// requestWindowFeature is rejected once content has been set.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView( R.layout.fat010);

        	m_ID    = getIntent().getStringExtra(m_Const.STR_FM001_PT_ID);
        	m_URL   = getIntent().getStringExtra(m_Const.STR_FM001_PT_URL_B);
        	m_Name  = getIntent().getStringExtra(m_Const.STR_FM101_PT_Name);
        	m_fName = getIntent().getStringExtra(m_Const.STR_FM101_PT_fName);
        	mFullName=getIntent().getStringExtra(m_Const.STR_FM101_PT_fullName);
        	String s_kbn = getIntent().getStringExtra(m_Const.STR_FM101_PKBN);
        	if (s_kbn != null) {
        		// A non-numeric category makes parseInt throw; the outer catch then skips
        		// everything below, including the ad layer.
        		mPkbn = Integer.parseInt(s_kbn);
        	}
        	m_PT_TYP = getIntent().getStringExtra(m_Const.STR_FM001_PT_TYP);
        	m_CAT_TYP = getIntent().getStringExtra(m_Const.STR_FM001_PT_CAT);
        	m_SC_KEY  = getIntent().getStringExtra(m_Const.STR_FM001_SC_KEY);
        	m_SC_TYPE = getIntent().getStringExtra(m_Const.STR_FM001_SC_TYP);
        	m_STR_TYP_URL = getIntent().getStringExtra(m_Const.STR_FM001_URL_TYP);
        	m_LandKBN = getIntent().getStringExtra(m_Const.STR_FM101_LAND_KBN);
        	if (m_String.Is_nullOrEmpty(m_LandKBN) != true) {
        		m_LandKBN = "";
        	}
        	// Without a photo id neither the overlay nor the slideshow is built; proc_dispView
        	// runs first because init_proc hands mViewInfo to the scroll view.
        	if (m_ID != null) {
        		//タイトル情報画面
        		proc_dispView();
        		//スライドショー
        		init_proc();
        	}
	        //AD
	        display_ad();
        }
        catch (Exception e) {
        	// A failure is only printed, leaving the activity with whatever views were added
        	// before it.
        	e.printStackTrace();
        }
  	}

	@Override 
    protected void onPause()
    {
        super.onPause();
    }

    @Override 
    protected void onResume()
    {
        super.onResume();
    }

    @Override 
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    /**
     * Adds the theme_ad layout as a further full-screen layer, added after the content and the
     * title overlay.
     */
    void display_ad() throws Exception
	{
		try {
	        Is_land1280();
	        View v2 = getLayoutInflater().inflate( R.layout.theme_ad, null);
	        addContentView( v2, 
	        		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Reports a large landscape screen: a width of at least mLAND_width1200 pixels and a height of
	 * at least NUM_DIP600 in dp. For example, a 1920x1200 display at density 2.0 gives width 1920
	 * and height 1200 / 2.0 = 600 dp. Any exception yields false.
	 */
	boolean Is_land1280() throws Exception
	{
		boolean ret =false;
		try {

			WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int width  = display.getWidth();
			int heigth = display.getHeight();
			Resources r = getResources();
			float f_den = r.getDisplayMetrics().density;
			// Dividing the int height by the float density gives a float result, so the dp value
			// is not truncated.
			float f_wPy = heigth / f_den;
			if (width >= mLAND_width1200 ) {
				if (f_wPy >= m_Const.NUM_DIP600) {
					ret = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}	
	
    /**
     * Missing keys come back as "". onClick_favo offers the like dialog only when mStatus holds a
     * stored status (signed in).
     */
    void  init_pref()
    {
    	SharedPreferences prefs;
        prefs = Prefs.get( this );
        mStatus = prefs.getString(m_Const.KEY_status500, "");
        m_AccessToken = prefs.getString(m_Const.KEY_Oauth_token500, "");
        m_AccessTokenSecret = prefs.getString(m_Const.KEY_Oauth_token_secret500, "");
        mUSER_ID = prefs.getString(m_Const.KEY_USER_ID , "");
       
    }
    
    /**
     * Loads preferences, resolves m_ID to its table row id, loads the first page of photos for
     * that row and category, records half the screen size and the app's files directory, and then
     * builds the slideshow.
     */
    private  void  init_proc() throws Exception
	{
		try {
			init_pref();
	    	// get_tableId returns 0 when no row matches or the query fails, so the item query then
	    	// runs with 0.
	    	int i_pid = get_tableId(m_ID);
			m_LIST = get_dbItems(i_pid, 0);
			mMidWidth  = getWindowManager().getDefaultDisplay().getWidth();
			// Halves the screen size; for example, 1080x1920 gives 540 and 960.
			mMidWidth = mMidWidth / 2;
			mMidHeight = getWindowManager().getDefaultDisplay().getHeight();
			mMidHeight = mMidHeight / 2;
			// The directory path is passed to ShowH_ScrollView together with the list.
			STR_DIR = "/data/data/" + getPackageName() +  "/files/";

			proc_dispHsv();
		}
		catch (Exception e) {
			throw e;
		}
	}		

// ///////////////////////////////////////////////////////////////////////
//
//  "tweet"ボタン,
//
//  ///////////////////////////////////////////////////////////////////////
	public void onClick_tweet(View v) 
	{
		// The index of the photo on screen is used on m_LIST without a range check, so this
		// handler throws when the index is outside the list.
		int i_pos = DatArray.getPositonHsv_kbn(mPkbn);
    	ItemPT item = m_LIST.get(i_pos);
    	proc_tweet(item);
	}
	
	public void onClick_tumb(View v) 
	{
		int i_pos = DatArray.getPositonHsv_kbn(mPkbn);
    	ItemPT item = m_LIST.get(i_pos);
    	proc_tumb(item);
	}

	/**
	 * 
	 * (onClick)共有ボタン押下
	 * 
	 */
	public void onClick_share(View v)
	{
		// The lookup sits outside the try, so only failures from building or starting the send
		// Intent reach errorDialog, for example an ActivityNotFoundException when no app accepts
		// plain text.
		int i_pos = DatArray.getPositonHsv_kbn(mPkbn);
  		ItemPT item = m_LIST.get(i_pos);
		try {

			String s_id  =  item.getId().toString();
			// Shares the public photo page address, formed from the item id.
			String s_url = "http://500px.com/photo/"+ s_id ;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, s_url);
			startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString() );
		}
	}
	public void onClick_favo(View v)
	{
		try {
	    	String s1 = getString(R.string.msg_01 );
	    	String e2 = getString(R.string.err_msg_02 );
	
	    	// Liking is offered only when a status is stored (signed in); an empty mStatus shows
	    	// err_msg_02 instead.
	    	if (m_String.Is_nullOrEmpty(mStatus)) {
	    		// The confirmation opens when Is_nullOrEmpty reports true for mStatus; the request
	    		// itself is sent only after the user taps Yes.
	    		warn_likeDialog(s1);
	    	}
	    	else {
	    		m_Util.errorDialog(this, e2);
	    	}
		}
		catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString() );
		}
	}


// ///////////////////////////////////////////////////////////////////////
//  /** like, 確認ダイアログ　*/
// ///////////////////////////////////////////////////////////////////////
    private void warn_likeDialog( String s_msg ) throws Exception
	{
		try {
			String s_tit = getResources().getString(R.string.app_name);
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle( s_tit );
			b.setMessage( s_msg );
			b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Each Yes tap creates a new LikeTask, because an AsyncTask instance can
					// execute only once.
					new LikeTask().execute();
				}
			});
			b.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			b.show();
		}
		catch (Exception e) {
			throw e;
		}
	}
  
	/**
	 * Runs on the LikeTask worker thread. It takes the current photo, builds
	 * URL_PHOTO/<id>/favorite and POSTs it with the stored token pair. Any failure, including a
	 * null response, is rethrown so LikeTask can report it.
	 */
	void  proc_like() throws Exception
	{
		try {
			int i_pos = DatArray.getPositonHsv_kbn(mPkbn);
	    	ItemPT item = m_LIST.get(i_pos);
			String s_id  =  item.getId().toString();
			String s_url = m_Const.URL_PHOTO +"/"+ s_id + "/favorite";
	
			OauthClient client = new OauthClient();
			// invoke returns null when the request failed and no body was read.
			if (client.invoke(m_AccessToken, m_AccessTokenSecret, "POST", s_url, null) == null) {
				throw new Exception("SystemError.[like is not posted.]");
			}
		}
		catch (Exception e) {
			throw e;
		}
	}	
	
	/**
	 * Shows a progress dialog and runs proc_like off the UI thread. onPostExecute then shows
	 * either mError in an error dialog or a success toast.
	 */
	public	class LikeTask extends AsyncTask<Void, Void, Void> {
	    protected ProgressDialog mProgressDialog;
	    // The failure of the like request, shown in onPostExecute instead of the success toast.
	    protected Exception mError = null;
	    @Override
		protected void	onPreExecute()
		{
	        mProgressDialog = new ProgressDialog( FAT010Act.this );
	        mProgressDialog.setMessage("Now Update...");
	        mProgressDialog.show();
	    }
		@Override
		protected Void	doInBackground( Void... params ) {
			try {
				proc_like();
			}
			catch(Exception e) {
				// The exception is stored rather than thrown because doInBackground cannot
				// propagate it; onPostExecute reads it after the worker finishes.
				mError = e;
				e.printStackTrace();
				mProgressDialog.dismiss();
			}
	        return null;
	    }
		//4 doInBackgroud後に実行
	    protected void	onPostExecute( Void result)
		{
	        try {
	            // The dialog is dismissed before mError is checked, so it closes on both outcomes.
	            mProgressDialog.dismiss();
	            if (mError != null) {
	            	m_Util.errorDialog(FAT010Act.this, mError.toString());
	            	return;
	            }
				Toast.makeText(FAT010Act.this, "Successful posted.", Toast.LENGTH_SHORT).show();
	        }
	        catch(Exception e) {
				e.printStackTrace();
	        }
	    }
	}	
	
	/**
	 * Opens the Tumblr photo-share page through ACTION_VIEW. It passes the image address as
	 * source, the photo page as click_thru and the caption as caption, each URL-encoded. The
	 * caption is the title, with " by " and the owner's full name appended when that name is
	 * non-empty: title Sunset with owner Studio A becomes "Sunset by Studio A", encoded as
	 * Sunset+by+Studio+A. An empty image address shows an error dialog instead; other failures are
	 * only printed.
	 */
	private void  proc_tumb(ItemPT item)
	{
		try {
			String s_id = item.getId().toString();
			String s_own = item.getUsr_fullName().toString();
			
			String s_url_b = item.getImageURL().toString();
			String s_tit   = item.getName().toString();
			
			if (s_url_b != null) {
				if (s_url_b.length() >0) {
					//set URL
					String s_url = URLEncoder.encode("http://500px.com/photo/" + s_id
							,"UTF-8");
					
					String s_src = URLEncoder.encode(s_url_b ,"UTF-8");
					String s_cap =s_tit;
					if (s_own != null) {
						if (s_own.length() >0) {
							s_cap = s_cap + " by "+ s_own;	
						}
					}
					s_cap = URLEncoder.encode(s_cap ,"UTF-8");
					
					String s = "source="+ s_src;
					String s1= "&click_thru="+ s_url;
					String s2= "&caption="+ s_cap;
					
					String s_url2 = "http://www.tumblr.com/share/photo?"
											+ s + s1 + s2;
 					
					Intent intent = 
							new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(s_url2));
					startActivity(intent);
				}
				else {
					m_Util.errorDialog(this, "SystemError.[URL is Nothing.]");
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/** twitter */
	private void  proc_tweet(ItemPT item)
	{
		// Passes the photo page address plus a #500px tag as the message extra to TweetCheckAct,
		// which handles the posting; failures here are only printed.
		try {
			//set URL
			String s_id = item.getId().toString();
			String s_url = "http://500px.com/photo/" + s_id +" #500px";

			Intent intent = new Intent(
					getApplicationContext(),
					TweetCheckAct.class);
			//message
		
			intent.putExtra( m_Const.STR_FM002_MSG_SNS,  s_url);
			startActivity(intent);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/** ページ情報からデータ取得 */
	ArrayList<ItemPT>  get_dbItems(int i_min, int i_page) throws Exception
	{
		// Queries up to mOnePage_rec rows for table id i_min and category mPkbn, and turns each
		// row into an item through ComFunc2.set_itemPT with i_page, in cursor order. No rows give
		// an empty list; query errors are rethrown to init_proc.
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		try {
			HscDB2	db = HscDB2.getInstance(this);
			Cursor  c = db.find_showItem( i_min, mOnePage_rec, mPkbn );

			if( c.moveToFirst() ) 
			{
				do {
					ItemPT item  = m_Func2.set_itemPT(c,  i_page);
					ret.add( item);  
				} while(c.moveToNext());
			}
			c.close();
		}
		catch (Exception e) {
			throw e;
		}
		
		return ret;
	}

	/** テーブル情報取得 */
	int  get_tableId( String s_pid ) throws Exception
	{
		// Walks every row that find_tblId returns and keeps the _id of the last one; no rows, or
		// any exception, give 0. The long id is narrowed to int, so values above Integer.MAX_VALUE
		// would wrap.
		int  ret = 0;
		try {
			HscDB2	db = HscDB2.getInstance(this);
			Cursor  c = db.find_tblId(s_pid);
			
			if( c.moveToFirst() ) {
				do {
					long l_id = c.getLong( c.getColumnIndex( "_id" ) );
					ret = (int)l_id;
				}while(c.moveToNext());
			}
			c.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	// /////////////////////////////////////////////////
	//
	// Begin 横スクロール表示
	//
	// /////////////////////////////////////////////////
 	/** 横スクロール*/
	void proc_dispHsv() throws Exception
	{
		try {
	        // Passes the full screen size, the item count and the list to ShowH_ScrollView and
	        // adds it to the layer container from fat010; the activity is passed both as context
	        // and as the last argument.
	        int   width=0,   height=0;
	        width  = getWindowManager().getDefaultDisplay().getWidth();
	        height = getWindowManager().getDefaultDisplay().getHeight();
	    	int i_mxPage = m_LIST.size();

	        ShowH_ScrollView horizontalScrollView = new ShowH_ScrollView(
	        		this, i_mxPage, width, height, m_LIST, STR_DIR, mViewInfo, mPkbn, this);

			LinearLayout  linearLayout = (LinearLayout)findViewById(R.id.layer);
			linearLayout.addView( horizontalScrollView );
		}
		catch (Exception e) {
			throw e;
		}
	}


	// ///////////////////
	//
	// Begin 情報画面表示
	//
	// ///////////////////
	private void  proc_dispView() throws Exception
	{
		try {
			// Inflates the title overlay and adds it over the slideshow layout; it starts
			// invisible and reaches the scroll view through mViewInfo.
			mViewInfo = getLayoutInflater().inflate( R.layout.theme2, null);
			addContentView( mViewInfo, 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			LinearLayout lay_body = (LinearLayout)mViewInfo.findViewById(R.id.Lay_theme);
			// Black at alpha 128 of 255, about half opacity, so the photo stays visible behind the
			// title.
			lay_body.setBackgroundColor( Color.argb(128, 0, 0, 0) ); 

			TextView t_tit = (TextView)mViewInfo.findViewById(R.id.lbl_title);
			t_tit.setText( m_Name );

			TextView t_person = (TextView)mViewInfo.findViewById(R.id.lbl_person);
			t_person.setText( "by "+ m_fName );
	
			mViewInfo.setVisibility(View.INVISIBLE);
		}
		catch (Exception e) {
			throw e;
		}
	}		

}
