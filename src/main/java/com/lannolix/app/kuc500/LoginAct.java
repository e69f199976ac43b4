/*
 * Runs the startup and sign-in screen. On creation it loads an interstitial ad, lays a loading
 * overlay over the login layout and starts InitTask. InitTask clears local data, fetches the first
 * page of photos, stores them with their image cache rows and starts the image downloads. Five
 * seconds later closeProghHandler drops the overlay and shows the buttons. Sign-in chains
 * ReqTokenTask, the OauthLogin activity, TokenTask and UserInfoTask, each started from the
 * previous step's callback, and ends in FAT001Act, which explore opens at once. Shared fields such
 * as mRet and the token pair are written on background threads and read in later callbacks.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lannolix.app.kuc500.db.HscDB2;
import com.lannolix.app.kuc500.db.ImageCacheDB;
import com.lannolix.app.kuc500.db.SlideDB;
import com.lannolix.app.kuc500.network.MultiTheadImageDownloader;
import com.lannolix.app.kuc500.view.CustumProgress;
import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComFunc2;
import com.lannolix.fw.ComUtil;
import com.lannolix.fw.OauthClient;

import java.util.ArrayList;

public class LoginAct extends Activity  {
	private static final String TAG="LoginAct";
	/**
	 * onActivityResult acts on the OauthLogin result only when it comes back with this code and
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE = 1;
    private InterstitialAd mInterstitial;
	/**
	 * Set by get_reqToken; start_Intent and TokenTask read the request token from this same
	 * instance, so TokenTask needs a prior sign-in request on this object.
	 */
	private OauthClient mOauthClient;
	Button mBtn_Sign;
	Button mBtn_Explore;
	private CustumProgress mCProgress;
	private ArrayList<ItemPT> m_LIST = new ArrayList<ItemPT>();
	 String m_RetAcToken = "";
	 String m_AccessToken = "";
	 String m_AccessTokenSecret = "";
	 /**
	  * This and the filter fields below are never reassigned in this class, so get_photo always
	  * gets empty strings for them here.
	  */
	 String m_SC_KEY   ="";
	 String m_SC_TYPE  ="";
	 String m_STR_TYP_URL    ="";
	private String m_STR_CAT_NU="";  
	private String m_PT_TYP="";
	private String m_CAT_TYP="";
	 
	/**
	 * Outcome of InitTask, written on its worker thread and read in onPostExecute.
	 */
	String mRet = "";
	/**
	 * Page number shared by get_photo and proc_regByTran, so the stored rows are tagged with the
	 * page that was fetched; it stays 1 here.
	 */
	int    m_Page = 1;
	int    m_CountHdl = 0;
	private AppConst     m_Const   = new AppConst();
	ComUtil     m_Util    = new ComUtil();
	ComFunc2    m_Func2   = new ComFunc2();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        try{
	        setContentView(R.layout.login);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        mBtn_Sign = (Button) findViewById(R.id.btn_sign);
	        mBtn_Explore = (Button) findViewById(R.id.btn_explore);
	        mInterstitial = new InterstitialAd(this);
	        mInterstitial.setAdUnitId(getResources().getString(R.string.ad_interstitial_id));
	        //set adListener
	        mInterstitial.setAdListener(new LogAdListener(this){
	            @Override
	            public void onAdLoaded() {
	                super.onAdLoaded();
	                // The ad is shown as soon as it loads, so it can appear over the login screen
	                // while InitTask is still running.
	                if(mInterstitial.isLoaded()){
	                    mInterstitial.show();
	                }
	            }
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	                super.onAdFailedToLoad(errorCode);
	                Log.d(TAG,  "Ad Failed to Load");
	            }
	            @Override
	            public void onAdClosed() {
	                Log.d(TAG, "onAdClosed()");
	            }
	        }
	        );
	        mInterstitial.loadAd(new AdRequest.Builder().build());
	
	        //画面初期化
	        this.init_proc();
        }catch(Exception e){
         	e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK)) {
    		super.onActivityResult(requestCode, resultCode, intent);
    		try{
            	// TokenTask reads the oauth_verifier extra from this intent; any other result
            	// leaves the buttons as they are.
            	TokenTask tsk = new TokenTask();
            	tsk.execute(intent);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    void init_proc()
    {
		m_STR_TYP_URL = m_Const.STR_FM001_STAT_Normal;
		this.progress_init();
		mCProgress.start();
        // Both buttons stay hidden under the overlay until closeProghHandler makes them visible.
        mBtn_Sign.setVisibility(View.INVISIBLE);
        mBtn_Explore.setVisibility(View.INVISIBLE);
    	//InitTaskを起動    	
   	    new InitTask(this).execute();
   	    
   	    //CaneclProgressHandlerを登録する
		Handler hdl = new Handler();
		// The overlay is cancelled and the buttons shown after a fixed 5 seconds, whether or not
		// InitTask has finished.
		hdl.postDelayed(new closeProghHandler(), 5*1000);		//5000msec後に実行
    }
    void progress_init()
    {
		View layout = getLayoutInflater().inflate(R.layout.prog, null);
		mCProgress = (CustumProgress) layout.findViewById(R.id.progress1);
		mCProgress.set_titie(getString(R.string.now_loading));

		// The overlay fills the screen on top of the login layout, because addContentView adds it
		// rather than replacing the layout.
		addContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	//=========================================================
	//本テナントが管理しているアカウントを取得
	//=========================================================
	private boolean Is_account500() throws Exception {
		boolean ret = false;
		try {
			SharedPreferences pref = Prefs.get(this);
			
			String s_stat  = pref.getString(m_Const.KEY_status500,"");

			if ((s_stat.length() > 0) && (s_stat.equals(m_Const.STR_FM001_STAT_OK))) {
		        ret = true ;
			}
     	} catch (Exception e) {
			throw e;
		}
		return ret;
	}

	private class InitTask extends AsyncTask<Void, Void, Void> {
		protected Context mContext = null;	
		public InitTask (Context context){
			 mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
            // Preset to failure, so an exception at any later step leaves NG_CODE for
            // onPostExecute.
            mRet =  m_Const.NG_CODE ;
			//DB clear;  error掴み
			try {
				// A failure while clearing data is only logged; the fetch still goes ahead on top
				// of whatever data remains.
				dest_proc();
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
			try {
				 //load記事文字列を取得
	           	 m_LIST = m_Func2.get_photo(m_Const.STR_FM001_STAT_Normal, 
	           			 m_Page, m_SC_TYPE, m_SC_KEY, m_PT_TYP, m_STR_CAT_NU, m_CAT_TYP);

	           	 //insert DB
	           	 m_Func2.proc_regByTran(m_LIST , LoginAct.this, m_Const.NUM_FM110_TypNormal, m_Page);
	           	 
	           	 //cache load;
	           	 ImageCacheDB db = ImageCacheDB.getInstance(mContext);	           	 
	           	 db.insert_byTran(m_LIST);	
	           	 MultiTheadImageDownloader.execute(LoginAct.this, m_LIST);
                // Reached only when the fetch, both inserts and the download start all succeed.
                mRet =  m_Const.OK_CODE ;
	     	} catch (Exception e) {
	     		e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				// A cancelled task skips the error dialog.
				if(this.isCancelled()){
					return;
				}
	            if(mRet.equals(m_Const.NG_CODE ) ) 
	            {
					String s_msg = getResources().getString(R.string.err_msg_01);
					m_Util.errorDialog(LoginAct.this, s_msg);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(null);
		}
	}//End InitTask	

	public void onClick_explore(View v) {
		try {
			// Explore skips sign-in; finish takes the login screen off the back stack.
			Intent intent= new Intent(getApplicationContext(),FAT001Act.class);
			startActivity(intent);	
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void onClick_sign(View v) {
		try {
			ReqTokenTask task = new ReqTokenTask();
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
    /**
     * The Handler is created on the main thread in init_proc, so run can touch the views directly.
     */
    class closeProghHandler implements Runnable  {
        public void run() {
        	mCProgress.cancel();
            try {
                	mBtn_Sign.setVisibility(View.VISIBLE);
                	mBtn_Explore.setVisibility(View.VISIBLE);
            		// With a stored OK status, Sign goes from VISIBLE to GONE and only Explore is
            		// left; without one, both buttons stay visible.
            		if ( Is_account500() )
            		{
            			mBtn_Sign.setVisibility(View.GONE);
            		}
                	
			} catch (Exception e) {
				e.printStackTrace();
			}
         
        }
    }
	/**
	 * Exceptions are rethrown, so UserInfoTask's onPostExecute catches and logs them.
	 */
	private void proc_startIntent() throws Exception
    {
    	try {
    		Intent intent = new Intent(getApplicationContext(),FAT001Act.class);
    		startActivity(intent);	
    		finish();
    	} catch (Exception e) {
    		throw e;
    	}
    }
	void get_reqToken() throws Exception
	{
		try {
			  // Each tap makes a new client, which replaces any request token held by the previous
			  // one.
			  mOauthClient = new OauthClient();
			  mOauthClient.getRequestToken();
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Gets the OAuth request token off the main thread, then opens the provider's sign-in screen, or
	 * shows why the token could not be had.
	 */
	public class ReqTokenTask extends AsyncTask<Void, Void, Void> {
		// The failure of the request-token fetch, shown instead of opening the sign-in screen.
		Exception mError = null;
		@Override
		protected Void doInBackground(Void... params) {
			try {
		    	get_reqToken();
			} catch (Exception e) {
				mError = e;
				e.printStackTrace();
			}
			return null;
		}
        @Override
        protected void onPostExecute(Void result) {
        	try {
        		if (mError != null) {
        			m_Util.errorDialog(LoginAct.this, mError.toString());
        			return;
        		}
		        //プロバイダの認証サイトへ
        		start_Intent();
        		
			} catch (Exception e) {
				e.printStackTrace();
			}
         }
	}
	public class TokenTask extends AsyncTask<Intent, Void, Void> {
		
		@Override
		protected Void doInBackground(Intent... params) {
			    try {
			    	// Preset to failure, so a missing verifier or a failed exchange leads to the
			    	// error dialog.
			    	m_RetAcToken = m_Const.NG_CODE ;
			    	// getExtras returns null when the intent has no extras; the resulting
			    	// exception is caught below and leaves NG_CODE.
			    	String sve = params[0].getExtras().getString("oauth_verifier");
			    	mOauthClient.getAccessToken(mOauthClient.getReq_token() , 
			    			mOauthClient.getReq_tokenSecret(), sve);
			    	m_AccessToken       = mOauthClient.getAc_Token();
			    	m_AccessTokenSecret = mOauthClient.getAc_TokenSecret();

			    	// Both tokens and the OK status are committed together before OK_CODE is set,
			    	// so onPostExecute sees success only after they are stored.
			    	SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
				    editor.putString(m_Const.KEY_Oauth_token500, mOauthClient.getAc_Token());
				    editor.putString(m_Const.KEY_Oauth_token_secret500, mOauthClient.getAc_TokenSecret());
				    editor.putString(m_Const.KEY_status500, m_Const.STR_FM001_STAT_OK);
				    editor.commit();
					m_RetAcToken = m_Const.OK_CODE ;
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }

			return null;
		}
        @Override
        protected void onPostExecute(Void result) {
        	
        	try {
        		// On success the user info request starts next; otherwise the chain stops at a
        		// fixed error message.
        		if(m_RetAcToken.equals(m_Const.OK_CODE) )
        		{
        			//ユーザー情報取得
        			get_userInfo();
        		}else{
        			m_Util.errorDialog(LoginAct.this,"system error, fail get AccessToken .");
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
    /**
     * Sends a GET to URL_USERS, signed with the access token pair from TokenTask, parses the reply
     * with parse_user and stores the user's UID under KEY_USER_ID.
     */
    public class UserInfoTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
	           	 //1. URL
	           	 OauthClient client = new OauthClient();
	           	 String res = client.invoke(m_AccessToken, m_AccessTokenSecret, "GET", m_Const.URL_USERS, null);
	           	 ItemUser item =  m_Func2.parse_user(res);
				 SharedPreferences pref = getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
				 SharedPreferences.Editor editor = pref.edit();
				 editor.putString(m_Const.KEY_USER_ID, item.getUID());
				 editor.commit();

			  }catch(Exception e){
				  e.printStackTrace();
			}
	    	return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				// Opens FAT001Act even when the user info request failed, in which case
				// KEY_USER_ID keeps its old value or stays empty.
				proc_startIntent();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
	}
    /**
     * Only starts UserInfoTask; the FAT001Act screen is opened later from that task's
     * onPostExecute.
     */
    void get_userInfo() throws Exception
    {
    	try {
    		//アカウント参照
        	UserInfoTask task2 = new UserInfoTask();
        	task2.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    //intent start処理
	private void start_Intent() throws Exception
	{
		try {
	        String url      = mOauthClient.getAuthorizationURL();
	        String sReq     = mOauthClient.getReq_token();
	        // The request token is appended as a query parameter: an authorization URL A and token
	        // T give "A?oauth_token=T".
	        String s_url = url+"?oauth_token="+sReq;
			
	        Intent intent = new Intent(this,OauthLogin.class);
	        intent.putExtra("auth_url", s_url);
			// The result comes back through onActivityResult with REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);	

			
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Deletes run in order: HscDB2, SlideDB, then the day, show and avatar data. The first failure
	 * skips the remaining deletes and goes to InitTask, which logs it.
	 */
	void dest_proc() throws Exception
    {
     	try {
     		//DB clear
     		HscDB2 db = HscDB2.getInstance(this);
    	  	db.delete_all();  	  	
    	  	SlideDB sl = SlideDB.getInstance(this);
    	  	sl.delete_all();
    	  	
    	  	
    	  	
    	  	m_Func2.com_deleteDb_day(this,m_Const.STR_FM004_Del_01) ;
    	  	m_Func2.com_deleteShowDB(this,m_Const.STR_FM004_Del_01) ;
    	  	m_Func2.com_deleteDb_avator(this);
    	  	
		} catch (Exception e) {
			throw e;
		}
    }
//end class
}
