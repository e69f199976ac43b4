/*
 * Decides whether the user still needs to authorize the app with Twitter and, if so, runs the
 * OAuth flow before opening TweetAct with the link passed in. When preferences already hold the OK
 * status it forwards at once; otherwise LoadTask fetches a request token in the background and
 * starts OauthLogin with its authorization URL. The verifier returned to onActivityResult is
 * exchanged by AccessTask for an access token, which is stored with the OK status before TweetAct
 * starts. twitter, requestToken and mOauth_verifier are shared fields, so LoadTask must complete
 * on this instance before AccessTask runs.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TweetCheckAct extends Activity  {
	private static String TAG="TweetCheckAct";
    /**
     * Request code used when starting the OauthLogin screen.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * Set by exec_connect and reused by AccessTask for the token exchange.
     */
    private Twitter twitter = null;
    private RequestToken requestToken = null;
    private AccessToken mAccessToken = null;
    private String nechatterStatus;
    String m_URL="";
    String mOauth_verifier="";
    private	String m_Oauth_token="";
    private	String m_Oauth_token_secret="";
    private AppConst m_Const = new AppConst();
    private ComUtil m_Util = new ComUtil();
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   
        try{
            Intent intent = getIntent();
            
			m_URL= intent.getStringExtra(m_Const.STR_FM002_MSG_SNS);

        	SharedPreferences prefs = getSharedPreferences( m_Const.KEY_PREF_USR,
        			Context.MODE_PRIVATE );
			m_Oauth_token = prefs.getString( m_Const.KEY_Oauth_token , "") ;
			m_Oauth_token_secret  = prefs.getString( m_Const.KEY_Oauth_token_secret	, "");
        	nechatterStatus = prefs.getString( m_Const.KEY_status ,""); 
        	
            // Only a stored status equal to STR_FM001_STAT_OK skips the login; finish removes this
            // screen so Back from TweetAct does not return to it.
            if( (nechatterStatus.length() > 0) && (nechatterStatus.equals(m_Const.STR_FM001_STAT_OK)) ) {
            	Intent intent2 = new Intent(this, TweetAct.class);
    			intent2.putExtra(m_Const.STR_FM002_MSG_SNS, m_URL);
    			startActivity(intent2);
    		    finish();
            } else {
            	 // Any other status, including none stored, starts the request-token step.
            	 new LoadTask().execute();
            }
        } catch (Exception e) {
	        e.printStackTrace();
	        m_Util.errorDialog(this,e.toString() + e.getMessage() );
        }       
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK continues; any other result, such as backing out of the login screen,
        // ends the flow here with this screen still open.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
	
        	 try{
 	    	        // A result intent without extras throws here, and the error is shown in the
 	    	        // dialog below.
 	    	        mOauth_verifier = intent.getExtras().getString("oauth_verifier");
                 	new AccessTask().execute();       	 
	            } catch (Exception e) {
		            e.printStackTrace();
		            m_Util.errorDialog(this,e.toString() + e.getMessage() );
	            }       
        }
    }

		/////////////////////////////////////////////////////////////////////////
		////////　　　 Twitter認証
		/////////////////////////////////////////////////////////////////////////
         private void exec_connect() throws TwitterException {
            try{
            	// Only the app's consumer key and secret are set, since the user has no access
            	// token yet.
            	ConfigurationBuilder builder = new ConfigurationBuilder();
            	builder.setOAuthConsumerKey(m_Const.CONSUMER_KEY_TW);
            	builder.setOAuthConsumerSecret(m_Const.CONSUMER_SECRET_TW);
            		
            	Configuration conf = builder.build();
            	twitter =  new TwitterFactory(conf).getInstance();

            final String CALLBACK_URL  ="myapp://oauth";
            // This is a network call, so it must run on a background thread, which is why LoadTask
            // calls it; the callback URL is sent with the request so the service redirects there
            // after the user approves.
            requestToken =  twitter.getOAuthRequestToken(CALLBACK_URL);

	        } catch (TwitterException te) {
            	throw te;
         }
         }
         ///////////////////////////////////////////////////////
         ///////　Tweet　投稿　認証　非同期
         ///////////////////////////////////////////////////////
         public class AccessTask extends AsyncTask<Void, Void, Void> {
     		Exception mError = null;
     		@Override
     		protected void onPreExecute() {
     		}
     		@Override
     		protected Void doInBackground(Void... params) {
     			try{		
     				// This needs twitter and requestToken from exec_connect on this same instance.
     				// If the exchange fails, its error is kept and shown below.
     				mAccessToken = twitter.getOAuthAccessToken(requestToken, mOauth_verifier);

                } catch (Exception e) {
                	mError = e;
        	        e.printStackTrace();
	           }
     			return null;
     		}
     		@Override
     		protected void onPostExecute(Void result) {

                try{
                	// Rethrowing the stored error sends it to the catch below, so a failed
                	// exchange stores nothing and leaves this screen open.
                	if (mError != null) throw mError;
        	        SharedPreferences pref = getSharedPreferences( m_Const.KEY_PREF_USR,
                			Context.MODE_PRIVATE );
        	        SharedPreferences.Editor editor = pref.edit();
        	        editor.putString( m_Const.KEY_Oauth_token, mAccessToken.getToken());
        	        editor.putString( m_Const.KEY_Oauth_token_secret, mAccessToken.getTokenSecret());
        	        // With this status stored, the next onCreate forwards straight to TweetAct
        	        // without logging in again.
        	        editor.putString( m_Const.KEY_status 	, m_Const.STR_FM001_STAT_OK  );

        	        // commit writes synchronously, so the tokens are saved before TweetAct starts.
        	        editor.commit();

        	    	Intent intent = new Intent(TweetCheckAct.this, TweetAct.class);
        			intent.putExtra(m_Const.STR_FM002_MSG_SNS, m_URL);
        			startActivity(intent);
        	         // This screen is closed so Back from TweetAct skips it.
        	         finish();
        	        
                } catch (Exception e) {
                    e.printStackTrace();
        	        m_Util.errorDialog(TweetCheckAct.this,e.toString() + e.getMessage() );
		               
                }
     		}
     	}
        //　Twitter接続　非同期処理
         public class LoadTask extends AsyncTask<Void, Void, Void> {
             Exception mError = null;
             @Override
             protected void onPreExecute() {
            
             }
             @Override
             protected Void doInBackground(Void... params) {
           
                                
                 try{	    
                	// A failure is kept, so onPostExecute shows it instead of opening the login
                	// screen without a request token.
                	exec_connect();

                } catch (Exception e) {
                	mError = e;
        	        e.printStackTrace();
                 }
				return null;
               	
             }
             @Override
             protected void onPostExecute(Void result) {
			    // Without this check a failed connect would reach requestToken while it is still
			    // null.
			    if (mError != null) {
			    	m_Util.errorDialog(TweetCheckAct.this, mError.toString() + mError.getMessage() );
			    	return;
			    }

			    Intent intent = new Intent(TweetCheckAct.this, OauthLogin.class);
			    // OauthLogin gets the URL under the key "auth_url" and must return the verifier as
			    // "oauth_verifier" for onActivityResult to read.
			    intent.putExtra("auth_url", requestToken.getAuthorizationURL());
			
			    // The result comes back to onActivityResult, which starts AccessTask.
			    startActivityForResult(intent, REQUEST_CODE);
            }
         }
 }
