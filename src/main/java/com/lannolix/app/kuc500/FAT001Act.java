/*
 * Shows a paged, scrolling list of photo items with a slide-in menu, a photo-type dialog, a
 * category dialog and a keyword search. At start, MtShowTask reads saved rows from HscDB2 and
 * builds the adapter, then getNextData fetches the next page in the background into m_LIST_ONE.
 * When the list is scrolled to its bottom, getNextDisp appends that prefetched batch to m_LIST on
 * the UI thread and starts the next prefetch if the batch was not empty. Menu, type and category
 * choices first reset the list through delete_listView; a fetch task then loads page 1 into a new
 * m_LIST and stores it, and checkHandler polls download progress before proc_disp shows it.
 * m_Page, m_TotalPage, m_LIST, m_LIST_ONE and m_ResultCount are shared by the background tasks and
 * the UI thread.
 */
package com.lannolix.app.kuc500;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.app.kuc500.network.MultiTheadImageDownloader;
import com.lannolix.app.kuc500.view.CustumProgress;
import com.lannolix.app.kuc500.view.SlideView;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.OauthClient;
import com.lannolix.fw.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the list's scroll listener, so reaching the bottom of the list is what
 * drives paging; the footer row shows while a page is pending.
 */
public class FAT001Act extends ListActivity implements AbsListView.OnScrollListener {
	private static final String TAG = "FAT001Act";
	/**
	 * Rebuilt by delete_listView, proc_disp and MtShowTask, each time over the list m_LIST refers
	 * to at that moment. Because fetch tasks replace m_LIST with a new object, the adapter has to
	 * be rebuilt after such a task finishes.
	 */
	private static AdapterPT mAdapter;
	private CustumProgress mCProgress;
	private ListView m_ListView;
	private View mFooter;
	/**
	 * init_proc compares this with the x value from get_pointByDensity. At 600 or more, DatArray's
	 * TYP_PORT_600 flag becomes OK_CODE.
	 */
	private static final int m_WITH_600 = 600;
	/**
	 * mTask runs the background prefetch and mTaskDisp runs the append step. Each is kept so a new
	 * one starts only when the previous one is not RUNNING.
	 */
	private AsyncTask<Long, Integer, Integer> mTask,mTaskDisp;
	SlideView	mSlideView;
	View mViewSlide ;
    private static final int MENU_Item01 = 0;
    private static final int MENU_Item02 = 1;
    private static final int MENU_Item03 = 2;
    private static final int MENU_Item04 = 3;
    private static final int MENU_Item05 = 4;
    private static final int MENU_Item06 = 5;
    private static final int MENU_Item07 = 6;
	
 // slide menu
    private boolean mSlideOpened = false;
    /**
     * Size of the last batch loaded. onScroll does nothing while it is 0, and getNextDisp
     * prefetches again only when it is above 0.
     */
    private int m_ResultCount = 0;
    /**
     * Last page requested; getNextData bumps it before each fetch and puts it back when that fails.
     */
    private int m_Page = 0;
    /**
     * Highest page that may be requested; paging stops once m_Page goes past it. MtShowTask sets
     * it to NUM_FM101_PAGE_40, the fetch tasks set it from getTotalPage(), and onActivityResult
     * sets it to 0 before a search.
     */
    private int m_TotalPage = 0;
	/**
	 * Counts how many times checkHandler has re-posted itself. Each fetch task resets it to 0, and
	 * NUM_MAX_THREAD_COUNT caps it.
	 */
	int		m_CountHdl = 0;
	
    /**
     * Read from preferences. setMenuItem opens my photos and favorites only while this is null or
     * empty.
     */
    String 		mStatus = "";
    String 		m_AccessToken = "" , m_AccessTokenSecret = "";
    String 		mUSER_ID = "";
    Button		m_BTN_Categ;
    
    /**
     * Request code for FAT006Activity; onActivityResult acts only on results carrying it.
     */
    private static final int LAUNCHED_ACTIVITY = 1;
    private String 		m_STR_CAT_NU = "";
    String				m_SC_KEY = "";
    String				m_SC_TYPE = "";
    /**
     * Selects the source in getNextData: the myPhoto and favo values call the photo URL directly,
     * and any other value goes through get_photo.
     */
    String 				m_STR_TYP_URL = "";
    private String		m_PT_TYP = "";
    private String		m_CAT_TYP = "";
    /**
     * Filled in init_proc with three type labels. Index 0 is the initial button text, and the
     * onClick_cat dialog's choice indexes this array.
     */
    String[] CATEGORIES  = null;

	/**
	 * The list the adapter shows. onListItemClick and the slideshow entry index it directly.
	 */
	private ArrayList<ItemPT> m_LIST = new ArrayList<ItemPT>();
	/**
	 * Next page prefetched by getNextData in the background. getNextDisp copies it into m_LIST,
	 * and delete_listView clears it.
	 */
	private ArrayList<ItemPT> m_LIST_ONE = new ArrayList<ItemPT>();
	private ComUtil m_Util = new ComUtil();
	private AppConst m_Const = new AppConst();
	private ComFunc2 m_Func2 = new ComFunc2();
	StringUtil	m_String = new StringUtil();
	
	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fat001);
		
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			this.m_ListView = (ListView) findViewById(android.R.id.list);
			// The footer is added before any adapter is set and is reused through getFooter.
			m_ListView.addFooterView(getFooter());
			m_ListView.setOnScrollListener(this);

			m_BTN_Categ = (Button)findViewById(R.id.categorybutton);
			
			// Any exception from setup is only printed, which leaves the activity open with an
			// empty list.
			init_proc();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	void init_pref(){
		// (0)preference
		SharedPreferences prefs = Prefs.get(this);
		mStatus = prefs.getString (m_Const.KEY_status500, "");
		m_AccessToken = prefs.getString (m_Const.KEY_Oauth_token500, "");
		m_AccessTokenSecret = prefs.getString (m_Const.KEY_Oauth_token_secret500, "");
		mUSER_ID = prefs.getString (m_Const.KEY_USER_ID, "");
		
	}
	@Override
	protected void onListItemClick(ListView l, final View v, 
			int position, final long id) {
		
		super.onListItemClick(l, v, position, id);
		try {
			// position indexes m_LIST, so rows must stay in the same order as the adapter shows
			// them.
			ItemPT item = m_LIST.get(position);
			
			String	s_id = item.getId().toString();
			String	s_tit = item.getName().toString();
			String	s_own = item.getUsr_fullName().toString();
			String	s_fullname = item.getUsr_fullName().toString();
			String	s_url4 = item.getImageURL().toString();
			
			DatArray.setPositonHsv_kbn(0, m_Const.NUM_FM110_TypNormal);
			
			// Passes the tapped item plus the current type, category, source and search settings,
			// so FAT010Act opens in the same list context.
			Intent intent = new Intent(getApplicationContext(), FAT010Act.class);
			intent.putExtra(m_Const.STR_FM001_PT_ID,s_id);
			intent.putExtra(m_Const.STR_FM001_PT_URL_B,s_url4);
			
			intent.putExtra(m_Const.STR_FM101_PT_Name,s_tit);
			intent.putExtra(m_Const.STR_FM101_PT_fName,s_own);
			intent.putExtra(m_Const.STR_FM101_PT_fullName,s_fullname);
			intent.putExtra(m_Const.STR_FM101_PKBN,String.valueOf(m_Const.NUM_FM110_TypNormal));
			intent.putExtra(m_Const.STR_FM001_PT_CAT,m_CAT_TYP);
			intent.putExtra(m_Const.STR_FM001_PT_TYP, m_PT_TYP);
			intent.putExtra(m_Const.STR_FM001_URL_TYP,m_STR_TYP_URL);
			intent.putExtra(m_Const.STR_FM001_SC_TYP, m_SC_TYPE);
			intent.putExtra(m_Const.STR_FM001_SC_KEY, m_SC_KEY);
			intent.putExtra(this.m_Const.STR_FM101_LAND_KBN, m_Const.NG_CODE);

			startActivity(intent);

			
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.getMessage());
		}

	}
	private void init_proc()throws Exception{
		// init_slide runs first and progress_init later. Views added later with addContentView are
		// drawn above earlier ones, so the progress overlay lies above the slide menu.
		try {
			init_slide();
			m_STR_TYP_URL = m_Const.STR_FM001_STAT_Normal;
			//set
			DatArray.setTYP_PORT_600(m_Const.NG_CODE);

			WindowManager wm = (WindowManager) getSystemService (Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = m_Util.get_pointByDensity(display, getResources());
			Log.d(TAG, "size.x="+ String.valueOf(size.x));
			if(m_WITH_600 <= size.x){
				DatArray.setTYP_PORT_600(m_Const.OK_CODE);
			}
			// Page 1 is what MtShowTask shows from the database. getNextData raises this to 2
			// before its first fetch.
			m_Page = 1;
			init_pref();
			progress_init();
			
			CATEGORIES = new String[3];
			CATEGORIES[0] = m_Const.STR_FM101_PT_poplar; 
			CATEGORIES[1] = m_Const.STR_FM101_PT_edit; 
			CATEGORIES[2] = m_Const.STR_FM101_PT_upcom;
			m_BTN_Categ.setText(CATEGORIES[0]);
			// Starts the first load; the progress view from progress_init must exist before this
			// runs.
			new MtShowTask(this).execute();
			
		} catch (Exception e) {
			throw e;
		}

	}
	void progress_init(){	
		// Full-screen overlay that MtShowTask and the fetch tasks start in onPreExecute and cancel
		// in onPostExecute.
		View view = getLayoutInflater().inflate(R.layout.prog, null);
		mCProgress = (CustumProgress)view.findViewById(R.id.progress1);
        mCProgress.set_titie(getString(R.string.now_loading));
		addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}
	private View getFooter() {
		// Inflates the footer only once, so addFooterView and every later visibility change act on
		// the same view.
		if (mFooter == null) {
			mFooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		}
		return mFooter;
	}
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row, including the footer, is on screen. For example,
		// firstVisibleItem 15 plus 6 visible rows equals a total of 21 (20 items and the footer),
		// so a load starts. It repeats while the list sits at the bottom, but the RUNNING check in
		// getNextDisp keeps it to one task at a time.
		if(m_ResultCount != 0){
			if(totalItemCount > 0 && totalItemCount == firstVisibleItem + visibleItemCount){
				Log.d(TAG, "#_ListView.VISIBLE");
				mFooter.setVisibility(View.VISIBLE);
				
    			getNextDisp();
    			
			}
		}
	}
	public void onScrollStateChanged(AbsListView v, int state) {
	
	}

	private void getNextData() {
		// Once m_Page is past m_TotalPage, this hides the footer and fetches nothing more.
		// Otherwise it starts a fetch unless one is already running.
		if(m_Page > m_TotalPage){
			mFooter.setVisibility(View.INVISIBLE);
		} else if(mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new AsyncTask<Long, Integer, Integer>() {
				@Override
				protected void onPreExecute() {

				}
				@Override
				protected Integer doInBackground (Long... params) {
					try {
						// The page number is raised before the URL or parser uses it, so after
						// page 1 the request asks for page 2.
						m_Page = m_Page + 1;
						OauthClient client = new OauthClient(); 
						if(m_STR_TYP_URL.equals(m_Const.STR_FM001_STAT_myPhoto)){
							String s_url = m_Const.URL_PHOTO + 
									"?feature=user&image_size[]=3&image_size[]=4&user_id="+ mUSER_ID;
							// The first page is requested without a page parameter; later pages
							// append &page=N.
							if(m_Page > 1){
								s_url = m_Const.URL_PHOTO + 
										"?feature=user&image_size[]=3&image_size[]=4&user_id="+ mUSER_ID
										+ "&page=" + String.valueOf(m_Page);
							}

							String res = client.invoke(
									m_AccessToken, m_AccessTokenSecret,
									"GET",s_url, null);
							m_LIST_ONE = m_Func2.parse_post(res, m_Page);

						} else if(m_STR_TYP_URL.equals(m_Const.STR_FM001_STAT_favo)){
							String s_url = m_Const.URL_PHOTO + 
									"?feature=user_favorites&image_size[]=3&image_size[]=4";
							s_url += "&sort=created_at&page=" + String.valueOf(m_Page) +
									"&user_id="+ mUSER_ID;
							String res = client.invoke(
									m_AccessToken, m_AccessTokenSecret,
									"GET",s_url, null);
							m_LIST_ONE = m_Func2.parse_post(res, m_Page);

						} else {
							m_LIST_ONE = m_Func2.get_photo(m_STR_TYP_URL, m_Page,
									m_SC_TYPE,m_SC_KEY
									,m_PT_TYP,m_STR_CAT_NU,m_CAT_TYP);
						}
						// Stores the batch for the normal type, adds it to the image cache, and
						// starts its image downloads before the batch is shown.
						m_Func2.proc_regByTran(m_LIST_ONE,
								FAT001Act.this,m_Const.NUM_FM110_TypNormal, m_Page);

						ImageCacheDB db = ImageCacheDB.getInstance(FAT001Act.this);
						db.insert_byTran(m_LIST_ONE);
		     	  		MultiTheadImageDownloader.execute(FAT001Act.this,m_LIST_ONE);

		     	  		// A fetch that succeeds updates the count here; a failed one leaves the
		     	  		// previous count as it was.
		     	  		m_ResultCount = m_LIST_ONE.size();

					} catch (Exception e) {
						// A failed fetch leaves no batch and puts the page back, so getNextDisp
						// does not append the page already shown again.
						m_LIST_ONE = new ArrayList<ItemPT>();
						m_Page = m_Page - 1;
						e.printStackTrace();
					} 
					return m_LIST.size();
				}
				@Override
				protected void onPostExecute(Integer result) {

				}
			}.execute();
		}
	}
	private void getNextDisp() {
		// Same end-of-paging test as getNextData, checked before the prefetched batch is appended.
		if(m_Page > m_TotalPage){
			mFooter.setVisibility(View.INVISIBLE);
		} else if(mTaskDisp == null || mTaskDisp.getStatus() != AsyncTask.Status.RUNNING) {
			// Set up an asynchronous task to load data.
			mTaskDisp  = new AsyncTask<Long, Integer, Integer>() {
				  // The batch that doInBackground takes. onPostExecute adds it to the adapter's list
				  // on the UI thread, right before the notify, so ListView never lays out rows it
				  // was not told of.
				  ArrayList<ItemPT> m_Batch = new ArrayList<ItemPT>();
				  @Override
				  protected void onPreExecute() {

				  }
				  @Override
				  protected Integer doInBackground (Long... params) {
					  try {
						  // Copies the prefetched batch on the background thread. m_LIST itself is
						  // changed only in onPostExecute.
						  for(int i = 0 ; i < m_LIST_ONE.size() ; i++){
			
							  ItemPT item = m_LIST_ONE.get(i);
							  m_Batch.add(item);

						  }  
						  // An empty batch leaves m_ResultCount at 0, which makes onScroll stop
						  // calling this method.
						  m_ResultCount = m_LIST_ONE.size();
						  // Waits NUM_TIME_THREAD_500 milliseconds before onPostExecute runs.
						  Thread.sleep(m_Const.NUM_TIME_THREAD_500);
					  } catch (Exception e) {
							e.printStackTrace();
					} 
					  return m_ResultCount;
				  }
				  @Override
				  protected void onPostExecute(Integer result) {
					  try {
						 m_LIST.addAll(m_Batch);
						 mFooter.setVisibility(View.INVISIBLE);  
						 mAdapter.notifyDataSetChanged();
					 	//Toast
						if(m_Page > 1){
							String s_msg = "page=" + String.valueOf(m_Page);
					    	Toast.makeText(FAT001Act.this, s_msg , Toast.LENGTH_SHORT).show();
						}
					 	 // result is the batch size. A batch above 0 starts the next prefetch, so
					 	 // each scroll to the bottom appends one page and queues the next.
					 	 if(result > 0 ){
					 		 getNextData();
					 	 }
					} catch (Exception e) {
						e.printStackTrace();
					} 
				  }
			}.execute();
		}
	}
	public void onClick_menu(View v){
		// Click handler that opens or closes the slide menu.
		try {
			proc_toggleSlide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * Slide
	 */
	void  init_slide()throws Exception{
		try {
	        // The slide menu fills the whole content area and stays hidden until proc_toggleSlide
	        // shows it.
	        mViewSlide  = getLayoutInflater().inflate(R.layout.slidemenu, null);
	        addContentView(mViewSlide, new LinearLayout.LayoutParams(
	        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));    
	        
			//キャンバスレイアウトのクリックリスナーを作成
	        final RelativeLayout lay_body = (RelativeLayout)mViewSlide.findViewById(R.id.lay_base);
			// Half-transparent black (alpha 128 of 255) dims the list behind the menu, and a tap
			// on it closes the menu.
			lay_body.setBackgroundColor(Color.argb(128, 0, 0, 0));
			final View.OnClickListener listener2 = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						proc_toggleSlide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			};
			lay_body.setOnClickListener(listener2);
			
			mViewSlide.setVisibility(View.INVISIBLE);
			mSlideView = (SlideView) mViewSlide.findViewById(R.id.slideView1);
			//メニュー  初期化
			init_listView();
			
		} catch (Exception e) {	
			throw e;
		}
	}
	/*
	 * menu listview
	 * 
	 */
	void init_listView()throws Exception {
		try {
	        // Eight rows: a title row at position 0, then seven entries. setMenuItem subtracts 1
	        // so that the first entry becomes index 0.
	        List<ItemSet> data = new ArrayList<ItemSet>();
	        ItemSet itm;

	        itm = new ItemSet();
	        itm.setTYP_TITLE(true);
	        itm.setText("Menu");
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_categ));
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_sc));
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_myphoto));
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_fav));
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_slide));
	        data.add(itm);
	        
	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_set));
	        data.add(itm);

	        itm = new ItemSet();
	        itm.setTYP_TITLE(false);
	        itm.setText(getString(R.string.str_menu_about));
	        data.add(itm);

	        AdapterMenu adapter = new AdapterMenu(
	                this,
	                0,
	                data);
	        
			ListView lv=new ListView(this);
			lv.setAdapter(adapter);
			lv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
           // リストをクリックした時に呼び出されます
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    try {
                    	// Handles the choice first, then closes the menu.
                    	setMenuItem(position);
    					proc_toggleSlide();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }

            });
            
            mSlideView.set_listView(lv);
		} catch (Exception e) {	
			throw e;
		}
	}
	
	void proc_toggleSlide()throws Exception{
		try{
			// The same toggle call is used to open and to close, so mSlideOpened must stay in step
			// with the view. On close, the overlay is hidden only after NUM_SLIDE_DURATION_300
			// milliseconds, which leaves it visible while the menu slides out.
			if(mSlideOpened == false){
				mViewSlide.setVisibility(View.VISIBLE);
				mSlideView.toggle();
				mSlideOpened = true;
			}else{
				mSlideOpened = false;
				mSlideView.toggle();
				//遅延ハンドラ
				Handler hdl = new Handler();
				hdl.postDelayed(new closeMenuHandler(), m_Const.NUM_SLIDE_DURATION_300);
			}
		} catch (Exception e) {	
			throw e;
		}
	}

	/**
	 * Runs after the close delay and hides the overlay, so it stops taking taps.
	 */
	class closeMenuHandler implements Runnable {
		@Override
		public void run() {
			mViewSlide.setVisibility(View.INVISIBLE);
		}
	}
	public void onClick_cat(View v){
        // Lists CATEGORIES; the chosen index goes to setNewsCategory.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select photos");        
        builder.setItems(CATEGORIES,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int which) {
            	setNewsCategory(which);
            }
        });        
        AlertDialog d = builder.create();
        d.show();
        
	}
	/**
	 * Returns to an empty page-1 state. m_ResultCount = 0 keeps onScroll from loading, and a fresh
	 * adapter over the cleared m_LIST replaces the old one. The prefetched m_LIST_ONE is dropped,
	 * so it is not appended to the new list, and the rows in HscDB2 and SlideDB are wiped too.
	 */
	void delete_listView() throws Exception{
		try {
			m_Page = 1;
  			mFooter.setVisibility(View.INVISIBLE);

			m_ResultCount = 0;
			m_LIST.clear();
			m_LIST_ONE.clear();
			mAdapter = new AdapterPT(this, m_LIST);
			setListAdapter(mAdapter);			

	  		HscDB2 db = HscDB2.getInstance(this);
	  		db.delete_all(); 

	  		SlideDB sl = SlideDB.getInstance(this);
	  		sl.delete_all(); 
	  		
		} catch (Exception e) {
			throw e;
		}
	}
	void setMenuItem(int iNum){
		Intent intent = null;
		try {
			// iNum is the menu row position. The title row (0) gives index -1, which matches no
			// branch. For example, iNum 3 gives index 2, which is my photos.
			int index = iNum - 1 ;
			String s2  = getString(R.string.err_msg_02);
			
			if(index == 0){
				//set categories
				delete_listView();
				show_catSet();
				
			}else  if(index == 1){
				//search	
				m_SC_KEY = "";
				// The list is cleared before FAT006Activity opens; its keyword comes back through
				// onActivityResult.
				delete_listView();
				
				intent = new Intent(getApplicationContext(), FAT006Activity.class);
		        startActivityForResult(intent, LAUNCHED_ACTIVITY);

			}else  if(index == 2){
				//myphoto
				if(m_String.Is_nullOrEmpty(mStatus)){
					m_STR_TYP_URL  = m_Const.STR_FM001_STAT_myPhoto;
					
					delete_listView();
					new UserListTask(this).execute();

				} else {
					m_Util.errorDialog(this, s2);
				}
			}else  if(index == 3){
				//Favo	
				if(m_String.Is_nullOrEmpty(mStatus)){
					m_STR_TYP_URL  = m_Const.STR_FM001_STAT_favo;
					
					delete_listView();
					new FavoTask(this).execute();
							
				} else {
					m_Util.errorDialog(this, s2);
				}
			}else  if(index == 4){
				//Slideshow
				ItemPT item = m_LIST.get(0);
				String s_id = item.getId().toString();
				
				intent = new Intent(getApplicationContext(), FAT007Act.class);
				intent.putExtra(m_Const.STR_FM001_PT_ID,s_id);
				intent.putExtra(m_Const.STR_FM001_PT_Total,String.valueOf(m_TotalPage));
				
				intent.putExtra(m_Const.STR_FM001_SC_KEY, m_SC_KEY);
				intent.putExtra(m_Const.STR_FM001_PT_TYP, m_PT_TYP);
				intent.putExtra(m_Const.STR_FM001_PT_CAT,m_CAT_TYP);
				intent.putExtra(m_Const.STR_FM001_URL_TYP,m_STR_TYP_URL);
				intent.putExtra(m_Const.STR_FM001_SC_TYP, m_SC_TYPE);
				intent.putExtra(m_Const.STR_FM001_SC_KEY, m_SC_KEY);
				startActivity(intent);
				
			}else  if(index == 5){
				//Set
				intent = new Intent(getApplicationContext(), FAT004Activity.class);
				startActivity(intent);
				
			}else  if(index == 6){
				//About
				intent = new Intent(getApplicationContext(), FAT005Activity.class);
				startActivity(intent);				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			m_Util.errorDialog(this, e.toString());
		}
	}
	void setNewsCategory(int index){
		try {
			// Stores the chosen type, reloads through set_TypMode, and then updates the button
			// label.
			m_PT_TYP = CATEGORIES[index];
			set_TypMode(m_PT_TYP);

			m_BTN_Categ.setText(CATEGORIES[index]);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onClick_pt(View v){
		// Click handler that opens the photo-type dialog.
		try {
			show_dialog();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void set_TypMode(String msg){
		// Toasts the choice, then resets to the normal source on page 1 and reloads through
		// MtReladTask after delete_listView.
		Toast toast = Toast.makeText(this, msg + "  selected.", Toast.LENGTH_SHORT);
		toast.show();
		try {
	  		m_LIST.clear();
			m_Page = 1;
			m_STR_TYP_URL = m_Const.STR_FM001_STAT_Normal;

			delete_listView();
			new MtReladTask(this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void show_dialog()throws Exception {
		try {
			// Preselects the current type: edit gives 1, upcom gives 2, and any other value gives
			// 0.
			int def_index = 0;
			if (m_PT_TYP.length() > 0) {
				if (m_PT_TYP.equals(m_Const.STR_FM101_PT_edit)) {
					def_index = 1;
				} else if (m_PT_TYP.equals(m_Const.STR_FM101_PT_upcom)) {
					def_index = 2;
				}
			}
			final String[] str_items = new String[] {
			    m_Const.STR_FM101_PT_poplar, m_Const.STR_FM101_PT_edit, m_Const.STR_FM101_PT_upcom };

			// m_PT_TYP takes the preselected label even if the user cancels. For example, an empty
			// m_PT_TYP becomes the poplar label.
			m_PT_TYP = str_items[def_index];
			new AlertDialog.Builder(this)
				.setTitle("Select Photo")
				.setSingleChoiceItems(str_items, def_index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_PT_TYP = str_items[which];
						dialog.dismiss();
						
						set_TypMode(m_PT_TYP);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
		 try {
			 // Only a RESULT_OK reply with a non-empty TextResult starts a search. A KeyPerson
			 // type is sent on as KeySearch, and any other result code shows a toast.
			 if (requestCode == LAUNCHED_ACTIVITY) {
					if (resultCode == RESULT_OK) {
			            String result = data.getExtras().getString("TextResult");
			            String s_typ = data.getExtras().getString("TextType");
			            
			            if (result.length() > 0) {
			            	m_SC_KEY = result;
			            	m_SC_TYPE = s_typ;
			            	if ( m_SC_TYPE.equals(m_Const.STR_FM006_TYP_KeyPerson)) {
			            		m_SC_TYPE = m_Const.STR_FM006_TYP_KeySearch;
			            	}
							// With a total of 0, m_Page (1 after delete_listView) is already past
							// it, so getNextData and getNextDisp stay idle until MtSearchTask sets
							// the real total.
							m_TotalPage = 0;
			            	m_STR_TYP_URL = m_Const.STR_FM001_STAT_SC;
				  			new MtSearchTask(this).execute();
			            }

					} else {
						//error
					    Toast.makeText(this, "Keyword is Nothing." , Toast.LENGTH_SHORT).show();
					}

				}

	            // The superclass is called for every request code, not only LAUNCHED_ACTIVITY.
	            super.onActivityResult(requestCode, resultCode, data);
	        } catch (Exception e) {
	            Log.e(TAG, e.getMessage());
	        }
	}
	
	private void proc_reload(String s_cat)throws Exception {
		// Sets the category, switches to the normal source, resets the list, and reloads page 1
		// through MtReladTask.
		Log.d(TAG , "#_proc_reload" );

		m_CAT_TYP = s_cat;
		m_STR_TYP_URL = m_Const.STR_FM001_STAT_Normal;

		delete_listView();
		new MtReladTask(this).execute();

	}
	/*
	 * show dialog
	 */
	public void show_catSet()throws Exception {
		try {
			// The category list is loaded before the dialog is built, and the current m_CAT_TYP
			// picks the preselected row.
			DatArray.init_cat(this);
			final String str_items[] = DatArray.getItemCat_dim();
			int def_index = DatArray.getItemCat_position(m_CAT_TYP);

			new AlertDialog.Builder(this)
				.setTitle("Categories")
				.setSingleChoiceItems(str_items, def_index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							proc_reload(str_items[which]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).show();
		} catch (Exception e) {
			throw e;
		}
	}
    /**
     * Polls every NUM_TIME_THREAD_500 milliseconds while the download count for the normal type is
     * below m_LIST.size() minus NUM_FM001_NEXT_ZAN. It calls proc_disp once the count catches up
     * or after NUM_MAX_THREAD_COUNT re-posts. A list shorter than that margin gives a negative
     * target, so proc_disp runs at once.
     */
    class checkHandler implements Runnable {
		@Override
		public void run() {
			try {
				int imax = m_LIST.size() - m_Const.NUM_FM001_NEXT_ZAN;
				if(m_CountHdl < m_Const.NUM_MAX_THREAD_COUNT){
					if(m_Func2.get_dlNum_ByKbn(FAT001Act.this, m_Const.NUM_FM110_TypNormal)
								< imax){
						//continue
						m_CountHdl++;
						Handler hdl = new Handler();
						hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);

					}else{
						proc_disp();
					}

				} else {
					proc_disp();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    /*
     *  Task class
     *  show
     */
    private class MtShowTask extends AsyncTask<Void, Void, Void> {
        /**
         * Hides the footer at creation. In the background it loads the first saved page from
         * HscDB2 instead of the network, then shows it and starts the prefetch directly, with no
         * download polling.
         */
        public MtShowTask(Context context) {
    		mFooter.setVisibility(View.INVISIBLE);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        	mCProgress.start();
        }
        @Override
        protected Void doInBackground(Void... params) {
			//get items
			m_TotalPage = m_Const.NUM_FM101_PAGE_40;
			try {
	  			m_LIST = get_dbItems(0,1);
	  			m_ResultCount = m_LIST.size();
			} catch (Exception e) {
				e.printStackTrace();
			} 
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	mCProgress.cancel();
            //プログレス解除
            if (isCancelled()){
            	return;
            }
            try {
				mAdapter = new AdapterPT(FAT001Act.this, m_LIST);
				setListAdapter(mAdapter);
				getNextData();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            super.onPostExecute(null);
        }
    }
	ArrayList<ItemPT> get_dbItems(int i_min, int i_page) throws Exception{
		// Reads up to NUM_FM003_PAGE_One rows of the normal type starting at i_min, and maps each
		// row with page number i_page. An empty cursor gives an empty list.
		ArrayList<ItemPT> ret = new ArrayList<ItemPT>();
		
		try{
  			HscDB2 db = HscDB2.getInstance(this);
  			Cursor c = db.find_showItem(i_min,m_Const.NUM_FM003_PAGE_One, m_Const.NUM_FM110_TypNormal);
  	        if(c.moveToFirst()){
  	        	do{
		  			ItemPT item  = m_Func2.set_itemPT(c , i_page);
		  			ret.add(item);
		  			
  	        	}while(c.moveToNext());
  			}
  			c.close();
		}catch(Exception e){
			throw e;
		}
		return ret;
	}
	void proc_disp() throws Exception{
		try {
			// A new adapter is needed because the fetch tasks assign a new object to m_LIST, which
			// the adapter from delete_listView does not wrap.
			mAdapter = new AdapterPT(this, m_LIST);
			setListAdapter(mAdapter);			
			getNextData();
			
		} catch (Exception e) {
			throw e;
		}		
	}
    /*
     * FAVO 
     */
    private class FavoTask extends AsyncTask<Void, Void, Void> {
        protected Context mContext;
        /**
         * Fetches page m_Page of the user's favorites sorted by created_at, takes the total page
         * count, and stores and downloads the items. onPostExecute then starts the checkHandler
         * poll and toasts the total.
         */
        public FavoTask(Context context) {
            mContext = context;
    		mFooter.setVisibility(View.INVISIBLE);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        	mCProgress.start();
        }
        @Override
        protected Void doInBackground(Void... params) {
			//get favo
			try {
				OauthClient client = new OauthClient(); 
				String s_url = m_Const.URL_PHOTO + 
						"?feature=user_favorites&image_size[]=3&image_size[]=4";
				s_url += "&sort=created_at&page=" + String.valueOf(m_Page) +
						"&user_id="+ mUSER_ID;
				String res = client.invoke(
						m_AccessToken, m_AccessTokenSecret,
						"GET",s_url, null);
				m_LIST = m_Func2.parse_post(res, m_Page);
				m_TotalPage = m_Func2.getTotalPage();
				m_ResultCount = m_LIST.size();
			
    	  		//regist items
				m_Func2.proc_regByTran(m_LIST, FAT001Act.this,
						m_Const.NUM_FM110_TypNormal, m_Page);
				//db↓ 一括登録
				ImageCacheDB db = ImageCacheDB.getInstance(mContext);
				db.insert_byTran(m_LIST);
	     	  	MultiTheadImageDownloader.execute(FAT001Act.this,m_LIST);
			} catch (Exception e) {
				e.printStackTrace();
			} 
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	try {
	        	mCProgress.cancel();
	            //プログレス解除
	            if (isCancelled()){
	            	return;
	            }
	    		// Resets the poll counter so the new polling run gets its full number of re-posts.
	    		m_CountHdl = 0;
	    		Handler hdl = new Handler();
	    		hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);
	   
	    		if(m_TotalPage > 0){
					//Toast
					String msg = "total=" + String.valueOf(m_TotalPage) + " page" ;
			    	Toast toast = Toast.makeText(FAT001Act.this, msg , Toast.LENGTH_SHORT);
			    	toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
        }
    }
    /*
     * ユーザデータ取得
     */
    private class UserListTask extends AsyncTask<Void, Void, Void> {
        protected Context mContext;
        /**
         * Fetches the user's own photos. The URL has no page parameter, so the first page is
         * loaded, and completion starts the same checkHandler poll as FavoTask.
         */
        public UserListTask(Context context) {
            mContext = context;
    		mFooter.setVisibility(View.INVISIBLE);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        	mCProgress.start();
        }
        @Override
        protected Void doInBackground(Void... params) {

			try {
				OauthClient client = new OauthClient(); 
				String s_url = m_Const.URL_PHOTO + 
						"?feature=user&image_size[]=3&image_size[]=4&user_id="+ mUSER_ID;
				String res = client.invoke(
						m_AccessToken, m_AccessTokenSecret,
						"GET",s_url, null);
				m_LIST = m_Func2.parse_post(res, m_Page);
				m_TotalPage = m_Func2.getTotalPage();
				m_ResultCount = m_LIST.size();
				
	    		//regist
				m_Func2.proc_regByTran(m_LIST, FAT001Act.this,
					m_Const.NUM_FM110_TypNormal, m_Page);
				//db↓ 一括登録
				ImageCacheDB db = ImageCacheDB.getInstance(mContext);
				db.insert_byTran(m_LIST);
	     	  	MultiTheadImageDownloader.execute(FAT001Act.this,m_LIST);
			} catch (Exception e) {
				e.printStackTrace();
			} 
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	try {
	        	mCProgress.cancel();
	            //プログレス解除
	            if (isCancelled()){
	            	return;
	            }
	    		m_CountHdl = 0;
	    		Handler hdl = new Handler();
	    		hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);

	    		if(m_TotalPage > 0){
					//Toast
					String msg = "total=" + String.valueOf(m_TotalPage) + " page" ;
			    	Toast toast = Toast.makeText(FAT001Act.this, msg , Toast.LENGTH_SHORT);
			    	toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
        }
    }
    private class MtSearchTask extends AsyncTask<Void, Void, Void> {
        protected Context mContext;
        /**
         * Unlike the other fetch tasks, this one leaves the footer as it is. It searches with the
         * current m_Page and the keyword and type set in onActivityResult.
         */
        public MtSearchTask(Context context) {
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        	mCProgress.start();
        }
        @Override
        protected Void doInBackground(Void... params) {
			//get items
			try {
				m_LIST = m_Func2.get_photo(m_Const.STR_FM001_STAT_SC, m_Page,
						m_SC_TYPE,m_SC_KEY ,m_PT_TYP,m_STR_CAT_NU,m_CAT_TYP);
				m_TotalPage = m_Func2.getTotalPage();
				m_ResultCount = m_LIST.size();
			
	    		//regist
				m_Func2.proc_regByTran(m_LIST, FAT001Act.this,
					m_Const.NUM_FM110_TypNormal, m_Page);
				//db↓ 一括登録
				ImageCacheDB db = ImageCacheDB.getInstance(mContext);
				db.insert_byTran(m_LIST);
	     	  	MultiTheadImageDownloader.execute(FAT001Act.this,m_LIST);
			} catch (Exception e) {
				e.printStackTrace();
			} 
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        	mCProgress.cancel();
        	//プログレス解除
            if (isCancelled()){
            	return;
            }
            try {
	    		m_CountHdl = 0;
	    		Handler hdl = new Handler();
	    		hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);

				if(m_TotalPage > 0){
					//Toast
					String msg = "total=" + String.valueOf(m_TotalPage) + " page" ;
			    	Toast toast = Toast.makeText(FAT001Act.this, msg , Toast.LENGTH_SHORT);
			    	toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
        }
    }
     /*
      *  Task class
      * 
      */
     private class MtReladTask   extends AsyncTask<Void, Void, Void> {
    	 protected Context mContext;
         /**
          * Hides the footer, then reloads the normal source for the current type and category.
          */
         public MtReladTask(Context context) {
        	 mContext = context;
        	 mFooter.setVisibility(View.INVISIBLE);
         }
 
         @Override
         protected void onPreExecute() {
             super.onPreExecute();
         	mCProgress.start();
         }
         @Override
         protected Void doInBackground(Void... params) {
			//put items
			try {
				// Resets to page 1 itself and clears the old list before the fetch assigns a new
				// one.
				m_Page = 1;
	  			m_LIST.clear();
				m_LIST = m_Func2.get_photo(m_Const.STR_FM001_STAT_Normal, m_Page,
						m_SC_TYPE,m_SC_KEY ,m_PT_TYP,m_STR_CAT_NU,m_CAT_TYP);
				m_TotalPage = m_Func2.getTotalPage();
				m_ResultCount = m_LIST.size();
				
	    		//regist
				m_Func2.proc_regByTran(m_LIST, FAT001Act.this,
						m_Const.NUM_FM110_TypNormal, m_Page);
				//db↓ 一括登録
				ImageCacheDB db = ImageCacheDB.getInstance(mContext);
				db.insert_byTran(m_LIST);
	     	  	MultiTheadImageDownloader.execute(FAT001Act.this,m_LIST);
			} catch (Exception e) {
				e.printStackTrace();
			} 
             return null;
         }
         @Override
         protected void onPostExecute(Void result) {
        	 mCProgress.cancel();
        	 //プログレス解除
             if (isCancelled()){
             	return;
             }
             try {
         		 m_CountHdl = 0;
         		 Handler hdl = new Handler();
         		 hdl.postDelayed(new checkHandler(), m_Const.NUM_TIME_THREAD_500);

 				// The toast shows the total only while the page is still 1.
 				if(m_Page == 1){
 					//Toast
 					Toast toast = Toast.makeText(FAT001Act.this, "total=" + String.valueOf(m_TotalPage) , Toast.LENGTH_SHORT);
 					toast.show();
 				}
 			} catch (Exception e) {
 				e.printStackTrace();
 			}
 			super.onPostExecute(null);
         }
     }
}
