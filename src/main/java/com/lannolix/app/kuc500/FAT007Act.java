/*
 * Runs a timed slideshow of photos stored in a local SlideDB table, starting at the row whose pid
 * arrives in the launching intent. onCreate reads the intent extras and calls init_proc, which
 * reads the slide interval from preferences and starts InitTask to download the first image off
 * the UI thread. init_complete then shows that image and posts the first nextHandler. Each
 * nextHandler run either has NextListTask fetch and store another server page, has NextImageTask
 * move to the next stored row, or reports completion. Both tasks replace the shared m_ITEM in the
 * background, and their onPostExecute calls proc_imgChangeStart, which animates the image and
 * posts the next nextHandler.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.HttpUtil;

import java.util.ArrayList;

/**
 * FAT007 Activity
 *
 */
public class FAT007Act extends Activity
 implements Animation.AnimationListener {
	
	private ProgressDialog mProgressDialog;
	private	static final String TAG = "FAT007Act";
    /**
     * Server page currently loaded; starts at the first item's stored p_num (or 1) and nextHandler
     * increments it before NextListTask fetches that page.
     */
    private	int m_Page = 0;
    /**
     * Page count from the intent; once m_Page reaches it, nextHandler fetches no more pages.
     */
    private	int m_TotalPage = 0;
    /**
     * Current slide, reassigned by the background tasks and read on the UI thread in onPostExecute
     * and nextHandler.
     */
    private	ItemPT        m_ITEM = new ItemPT();
    String    m_SC_KEY      = "";
    String    m_SC_TYPE     = "";
    String    m_STR_TYP_URL = "";
    
	private String m_ID = "";
	private	String m_STR_CAT_NU = "";
	private	String m_PT_TYP = "";
	private	String m_TM_VAL = "";
	private	String m_CAT_TYP = "";
	/**
	 * Delay in milliseconds between slides after the first one; default 110000 (110 s) unless
	 * init_proc finds a stored interval.
	 */
	private	int    m_NUM_TM_VAL = 110000;
    
    /**
     * Half the display size, used as the pivot so the rotate and scale animations centre on the
     * screen.
     */
    int      mMidWidth  = 0;
    int      mMidHeight = 0;
     
    /**
     * Checked by nextHandler; when false a posted run does nothing, which ends the slideshow
     * chain.
     */
    private	boolean m_Run = false;
    /**
     * Fixed 10 s delay before the first slide change, independent of the user interval.
     */
    private static final int NUM_NEXT_HDL  = 1000 * 10;
    
    /**
     * Last background error text; empty means the most recent task succeeded.
     */
    private	String ERROR_MSG = "";
	private HttpUtil  m_Http = new HttpUtil();
	private	ComUtil   m_Util = new ComUtil();
	private	AppConst  m_Const = new AppConst();
    private ComFunc2  m_Func2 = new ComFunc2();
 
    Handler  m_Hdl, m_Hdl_image;
	ImageView m_Image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try
        {
			requestWindowFeature(Window. FEATURE_NO_TITLE);
			setContentView(R.layout.fat003);
			// Locks the requested orientation to whichever one the device has at start, so later
			// rotation does not flip the layout.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration. ORIENTATION_LANDSCAPE ) {
				setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_LANDSCAPE );
			} else if (config.orientation == Configuration. ORIENTATION_PORTRAIT ) {
				setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT );
			}
		    String str_total = getIntent().getStringExtra(m_Const.STR_FM001_PT_Total);
		    m_PT_TYP = getIntent().getStringExtra(m_Const.STR_FM001_PT_TYP);
		    m_CAT_TYP = getIntent().getStringExtra(m_Const.STR_FM001_PT_CAT);
		    
		    m_SC_KEY      = getIntent().getStringExtra(m_Const.STR_FM001_SC_KEY);
		    m_SC_TYPE     = getIntent().getStringExtra(m_Const.STR_FM001_SC_TYP);
		    m_STR_TYP_URL = getIntent().getStringExtra(m_Const.STR_FM001_URL_TYP);
    
	        m_ID = getIntent().getStringExtra(m_Const.STR_FM001_PT_ID);
	        // Without an id nothing is loaded and no task starts, leaving the bare layout on
	        // screen.
	        if (m_ID == null) {
	        	return;
	        }
		    m_ITEM = get_initItem(m_ID);
		    m_Page = 1;
		    // Resumes from the page the starting item was stored with; a p_num of 0 or less keeps
		    // page 1.
		    if (m_ITEM.getPnum() > 0) {
		    	m_Page = m_ITEM.getPnum();
		    }
		    if (str_total == null) {
    	        m_Util.errorDialog(this, "Error: Total num.");
		    	
		    } else if (m_PT_TYP == null) {
		        m_Util.errorDialog(this, "Error: feature nothing.");

		    } else {
		        // Optional extras default to empty so the equals check and get_photo calls in
		        // NextListTask never receive null.
		        if (m_CAT_TYP == null) m_CAT_TYP = "";
		        if (m_STR_TYP_URL == null) m_STR_TYP_URL = "";
		    	if (m_SC_KEY == null) m_SC_KEY = "";
		    	if (m_SC_TYPE == null) m_SC_TYPE = "";
		    	
	    		// A non-numeric total throws here; the catch below only prints it, so init_proc
	    		// never runs.
	    		m_TotalPage = Integer.valueOf(str_total);
	    	    init_proc();
		    }
        }
        catch(Exception e){
			e.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    this.m_Run = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posted nextHandler runs still fire after this, but the m_Run check makes them return
		// without starting tasks.
		this.m_Run = false;
	}
	
	  
	@Override
	public void onAnimationEnd(Animation animation) {	
	}
	 
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		 
	}
	/**
	 * Must run on the UI thread with m_Hdl created by init_complete; the postDelayed at the end is
	 * what schedules the following slide.
	 */
	private void proc_imgChangeStart() throws Exception {
	     
	    try
	    {
	    	m_Image.setImageBitmap(m_ITEM.getIcon());	    	  
 	    	AnimationSet set = new AnimationSet(true);
		    	     
		    AlphaAnimation alpha
		    	= new AlphaAnimation(0.1f, 1.0f);
		    RotateAnimation rotate
		    = new RotateAnimation(0.0f, 360.0f, mMidWidth, mMidHeight);
		                    
		    ScaleAnimation scale
		    	= new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, mMidWidth, mMidHeight);
		                
		    set.addAnimation(alpha);
		    set.addAnimation(rotate);
		    set.addAnimation(scale);

		    set.setDuration(1000 * 3);
		    set.setAnimationListener(this);
		    // Keeps the final frame (opaque, full size, full turn) after the 3 s animation instead
		    // of snapping back.
		    set.setFillAfter(true);
		    m_Image.startAnimation(set);
		       
		    String strName = m_ITEM.getName().toString();
		    if( 0 < strName.length()) {
 		    	Toast.makeText(this, strName, Toast.LENGTH_SHORT).show();
		    }
		       m_Hdl.postDelayed(new nextHandler(), this.m_NUM_TM_VAL);
	    } catch (Exception e) {
		       throw e;
	    }
	}
 
/**
 * Throws to onCreate if the preference is not a number, in which case InitTask is never started.
 */
private void init_proc() throws Exception {

    try {
       mMidWidth = getWindowManager().getDefaultDisplay().getWidth();
       mMidWidth = (mMidWidth / 2);
       mMidHeight = getWindowManager().getDefaultDisplay().getHeight();
       mMidHeight = (mMidHeight / 2);
       SharedPreferences prefs = Prefs.get(this);

	   m_TM_VAL = prefs.getString( m_Const.KEY_TM_VAL, "" );
       if (0 < m_TM_VAL.length()) {
    	   // The 30-second option is matched by its exact string and mapped straight to 30000 ms.
    	   if (m_TM_VAL.equals(String.valueOf(m_Const.NUM_FM001_TM30S))) {
    		   this.m_NUM_TM_VAL = 30000;
    	   } else {
    		   // stored value is in minutes; convert to milliseconds
    		   this.m_NUM_TM_VAL = Integer.parseInt(m_TM_VAL);
    		   // For a stored "5": 5 * 60 = 300, then 300 * 1000 = 300000 ms between slides.
    		   this.m_NUM_TM_VAL = m_NUM_TM_VAL * 60;
    		   this.m_NUM_TM_VAL = m_NUM_TM_VAL * 1000;
    	   }
       }
		// Started last so the interval and screen centre are set before any slide work begins.
		InitTask  tsk = new InitTask();    	 
	    tsk.execute();    	
    }
    catch(Exception e){
	   throw e;
    }
}
	/**
	 * Returns column 0 of the cursor from count_lastItem for the given table id; with several rows
	 * the last row's value wins, and an empty cursor gives 0.
	 */
	int get_countItem(int id) throws Exception {
		int ret = 0;
	    try
	    {    	    	
	    	SlideDB db = SlideDB.getInstance(this);
	    	Cursor c = db.count_lastItem(id);
	        if (c.moveToFirst()) {
	        	do {
	        		ret = c.getInt(0);
	        	} while (c.moveToNext());
	        }    	        
	        c.close();
	    	
	    } catch (Exception e) {
		    throw e;
	    }
		return ret;
	}
	    
	/**
	 * Looks the item up by pid; if several rows match the last one is kept, and no match yields a
	 * fresh empty ItemPT.
	 */
	ItemPT get_initItem(String id) throws Exception {    	 
	    ItemPT item = new ItemPT();
	    try
	    {	    	  
	    	SlideDB db = SlideDB.getInstance(this);
	    	Cursor c = db.find_itemByPid(id);
	        if (c.moveToFirst()) {
	        	do {
	        		item = set_itemPT(c);
	        	} while (c.moveToNext());
	        }	    	        
	        c.close();
	    	              
	} catch (Exception e) {
		    throw e;
	    }
		return item;
	}
	    
	/**
	 * Same pattern as get_initItem but via find_nextItem on the table id, so the result becomes
	 * the new current slide.
	 */
	ItemPT get_nextItem(int id) throws Exception {    	 
	    ItemPT item = new ItemPT();
	    try
	    {	    	  
	    	SlideDB db = SlideDB.getInstance(this);
	    	Cursor c = db.find_nextItem(id);
	        if (c.moveToFirst()) {
	        	do {
	        		item = set_itemPT(c);
	        	} while (c.moveToNext());
	        }	    	        
	        c.close();
	    	              
	    } catch (Exception e) {
	        throw e;
	    }
	    return item;
	}
	/**
	 * Copies one cursor row into a new ItemPT; the cursor must be positioned on a row carrying the
	 * _id, pid, s_url_t, s_url, s_title and p_num columns.
	 */
	ItemPT set_itemPT(Cursor c) throws Exception {
	    ItemPT item = new ItemPT();
	    try
	    {
	        long l_id = c.getLong(c.getColumnIndex("_id"));
	        String pid  = c.getString(c.getColumnIndex("pid"));
	        String s_url_t  = c.getString(c.getColumnIndex("s_url_t"));
	        String s_url  = c.getString(c.getColumnIndex("s_url"));
	        String s_tit  = c.getString(c.getColumnIndex("s_title"));
	        int p_num  = c.getInt(c.getColumnIndex("p_num"));
	        item.setTblID(l_id);
	        item.setId(pid);
	        item.setImageURL(s_url);
	        item.setUrl_img_t(s_url_t);
	        item.setName(s_tit);
	        item.setPnum(p_num);
	        
	    } catch (Exception e) {
	       	throw e;
	    }
	    return item;
	}
	    
	private void init_complete() throws Exception {

	    try {
	    	// m_Image is looked up even when the first image failed, because a later image is shown
	    	// in it.
	    	m_Image
	    	   = (ImageView) findViewById(R.id.img_fat003);
	    	// The bitmap is shown only when get_item finished, so a failed first download leaves
	    	// the view empty.
	    	if (m_ITEM.getComplete()) {
			       m_Image.setImageBitmap(m_ITEM.getIcon());			       
	    	}
	    	// Both handlers are created here on the UI thread; proc_imgChangeStart relies on m_Hdl
	    	// existing, which holds because the first change comes from the run posted below.
	    	m_Hdl = new Handler();
		    m_Hdl_image = new Handler();
		    m_Hdl.postDelayed(new nextHandler(), NUM_NEXT_HDL);
		    m_Run = true;	
		    
		    Toast toast = Toast.makeText(this,
		            "Slide mode Starting.., total=" + String.valueOf(m_TotalPage), 
		            Toast.LENGTH_SHORT);
		    toast.show();
	      
	    } catch (Exception e) {
		       throw e;
	    }
	}

	/**
	 * Clears the complete flag before downloading, so callers can tell from getComplete whether
	 * the image for this item actually arrived.
	 */
	private void get_item(String id) throws Exception {
	      try {
	    	  m_ITEM.setComplete(false);
		      
		      String image_url = m_ITEM.getImageURL().toString();
		      String title = m_ITEM.getName().toString();
		      m_ITEM.setName(title);
		      
		      Bitmap image = get_imageUrl(image_url);
		      m_ITEM.setImage_file(image);
		      m_ITEM.setComplete(true);
	      } catch (Exception e) {
	    	  throw e;
	      }
	}

	/**
	 * Downloads the bytes through HttpUtil and decodes them; decodeByteArray returns null for
	 * undecodable data, and get_item stores that null too.
	 */
	private Bitmap get_imageUrl(String url) throws Exception {
		Bitmap image = null;
		try {
	    	byte[] data = m_Http.getBmpFromURL(url);
	        image = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			throw e;
		}
		return image;
	}

    /**
     * Loads the first slide's image behind a progress dialog, then hands over to init_complete on
     * the UI thread.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {
 
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(FAT007Act.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
        }
 
        @Override
        protected Void doInBackground(Void... params) {

    	    try
    	    {
    	       // Reset so an error from an earlier run is not shown again.
    	       ERROR_MSG = "";
               get_item(m_ITEM.getId().toString());
 
    	    } catch (Exception e) {
    	    	mProgressDialog.dismiss();
    	        ERROR_MSG = e.toString();
    	        e.printStackTrace();
    	    }
    	    return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
 
    	    try
    	    {
       		    mProgressDialog.dismiss();
    	        // Runs even when the download failed, so the timer chain still starts and later
    	        // items can be shown.
    	        init_complete();
 
           	   if (0 < ERROR_MSG.length()) {
	               Toast toast = Toast.makeText(FAT007Act.this, ERROR_MSG, Toast.LENGTH_SHORT);
	               toast.show(); 
            	}   
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    }
        }  
     }   
 
    /**
     * Posted by init_complete and proc_imgChangeStart; picks the next step from how many stored
     * rows the count query reports for the current table id.
     */
    class nextHandler implements Runnable {
 	   
		public void run() {
            String s_app = getResources().getString(R.string.app_name);
            int i_num = 0;
            
 	    	if (m_Run) {
	    	    try
	    	    {
	    	    	i_num = get_countItem((int)m_ITEM.getTblID());
	    	    		
                // few items left locally: fetch the next page, or finish when none remain
                if( i_num <= m_Const.NUM_FM101_PAGE_20) {
                    // On the last page, a count below 1 ends with the completion dialog and posts
                    // nothing further; otherwise the next stored row is shown.
                    if (m_Page >= m_TotalPage) {
    	               if (i_num < 1) {
    		             m_Util.showDialog(FAT007Act.this, s_app, "Complete, Slide-show");
    	               	} else {
    	                  NextImageTask tsk2 = new NextImageTask();
    		              tsk2.execute();
    	               	}
                    } else {
                        // Incremented before the task starts so NextListTask requests the
                        // following page.
                        m_Page++;
        	            NextListTask tsk = new NextListTask();
        	   	        tsk.execute();
                    }
                } else {
	                // Enough rows remain locally, so only the next stored row is loaded without
	                // contacting the server.
	                NextImageTask tsk2 = new NextImageTask();
		            tsk2.execute();
                }
	    	    } catch (Exception e) {	    	    	
	    	        e.printStackTrace();
	    	    }
 	    		
 	    	}
		}
	}
	    
    /**
     * Fetches page m_Page, stores its items, then advances m_ITEM to the next stored row and
     * downloads its image.
     */
    public class NextListTask extends AsyncTask<Void, Void, Void> {
 
	    @Override
	    protected void onPreExecute() {
        
	    }
 
	    @Override
	    protected Void doInBackground(Void... params) {

	    	ArrayList<ItemPT> lst = new ArrayList<ItemPT>();
			try {
				// The URL type chooses between the normal listing and search requests; all other
				// arguments are the same.
				if (m_STR_TYP_URL.equals(m_Const.STR_FM001_STAT_Normal)) {
                   lst = m_Func2.get_photo(m_Const.STR_FM001_STAT_Normal, m_Page, m_SC_TYPE
		      		    , m_SC_KEY, m_PT_TYP, m_STR_CAT_NU, m_CAT_TYP);			
                } else {
                   lst = m_Func2.get_photo(m_Const.STR_FM001_STAT_SC, m_Page, m_SC_TYPE
		      		    , m_SC_KEY, m_PT_TYP, m_STR_CAT_NU, m_CAT_TYP);			
                }
				// Rows are inserted before get_nextItem so the new page's items can be found as
				// the next row.
				proc_regPhoto(lst, FAT007Act.this);
				m_ITEM = get_nextItem((int)m_ITEM.getTblID());
				get_item(m_ITEM.getId().toString());
	               
			} catch (Exception e) {
				// The error is only recorded here; this task does not display it.
				ERROR_MSG = e.toString();
	            e.printStackTrace();
			}
	        return null;
	    }
 
	    @Override
	    protected void onPostExecute(Void result) {
 
	        try
	        {
	           // The animation, and the next timer post inside it, happen only when the image
	           // download completed.
	           if (m_ITEM.getComplete()) {
		          proc_imgChangeStart();
		       }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
    }
    
    /**
     * Advances m_ITEM to the next stored row and downloads its image without fetching a new page.
     */
    public class NextImageTask extends AsyncTask<Void, Void, Void> {
 
	    @Override
	    protected void onPreExecute() {
        
	    }
 
	    @Override
	    protected Void doInBackground(Void... params) {

			try {
				m_ITEM = get_nextItem((int)m_ITEM.getTblID());
				get_item(m_ITEM.getId().toString());
	               
			} catch (Exception e) {
				ERROR_MSG = e.toString();
	            e.printStackTrace();
			}
	        return null;
	    }
 
	    @Override
	    protected void onPostExecute(Void result) {
 
	        try
	        {
	           if (m_ITEM.getComplete()) {
		          proc_imgChangeStart();
		       }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
    }   
    /**
     * Inserts each fetched item in list order through the SlideDB instance; an empty list inserts
     * nothing.
     */
    void proc_regPhoto(ArrayList<ItemPT> lst, Context context) {
        SlideDB sl = SlideDB.getInstance(context);
          
    	for(int i=0; i<lst.size(); i++) {
    		ItemPT item = lst.get(i);
    		sl.insert_byItem(item);
    	}
	}
}
