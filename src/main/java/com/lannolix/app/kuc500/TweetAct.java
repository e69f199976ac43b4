/*
 * Lets the user write a post, prefilled with the link passed in the intent, and publishes it to
 * Twitter through twitter4j using the access token and secret read from preferences. A click
 * checks the text, then starts a TweetTask that shows a spinner, calls tweet on a background
 * thread and, back on the main thread, either shows the error or closes the screen. The tokens are
 * loaded in onCreate, before any click can happen. The current task is held in m_Task, so a click
 * while it runs is ignored.
 */
package com.lannolix.app.kuc500;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lannolix.fw.AppConst;
import com.lannolix.fw.ComUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TweetAct extends Activity {
	static String TAG="TweetAct";
	String m_Oauth_token="";
	String m_Oauth_token_secret="";
	String m_StrText="";
	String m_URL="";
	String m_TextPost="";
	AsyncTask<String, Void, Void> m_Task;
	AppConst m_Const = new AppConst();
	ComUtil m_Util = new ComUtil();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.tweet);
        try{
			Intent intent = getIntent();
			// Null when the caller passed no link; the text box then starts empty.
			m_URL= intent.getStringExtra(m_Const.STR_FM002_MSG_SNS);

	        Button btnPost = (Button)findViewById(R.id.btn_fm03_tweet);
	        final EditText text  = (EditText)findViewById(R.id.txt_fm03_text);
	        if( m_URL != null){
	        	text.setText(" " + m_URL );
	        }
	        btnPost.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
		         try{
		        	 // Each click overwrites m_StrText; the task gets its own copy of the text, so a
		        	 // later click cannot change what a running task posts.
			         m_StrText = text.getText().toString();	        		 
	        		 boolean bRet = IsCheck_Val( m_StrText);
	        		 // While a post is running, a further click starts no second task.
	        		 if( bRet == true && (m_Task == null || m_Task.getStatus() != AsyncTask.Status.RUNNING) ) {
	        			 m_Task = new TweetTask(TweetAct.this);
	        			 m_Task.execute(m_StrText);
	        		 }
		        } catch (Exception e) {
		        	// Failures while reading or checking the text are shown in a dialog instead of
		        	// ending the screen.
		        	m_Util.errorDialog(TweetAct.this, e.toString() );
			        e.printStackTrace();
		        }	        		
	        	}
		    });
	        // The tokens are read after the listener is set but still inside onCreate, so they are
	        // in place before any click can reach tweet.
	        SharedPreferences prefs = Prefs.get(this);
			m_Oauth_token = prefs.getString( m_Const.KEY_Oauth_token , "") ;
			m_Oauth_token_secret  = prefs.getString( m_Const.KEY_Oauth_token_secret	, "");

        } catch (Exception e) {
	        // The error is only logged, so a failure before the listener is set leaves the button
	        // doing nothing.
	        e.printStackTrace();
        }
	}
	////////////////////////////////////////////////////
	//入力チェック
	////////////////////////////////////////////////////
	private boolean IsCheck_Val(String s_txt)
					throws Exception {
		try{
			boolean bRet = false;
			// Returns true only for text of 1 up to NUM_FM003_CHK_Text characters; otherwise it
			// shows which rule failed and returns false, e.g. an empty box gives the "[Text]
			// Required input" dialog.
			if( s_txt.length() < 1) {
				m_Util.errorDialog(this,"[Text] Required input");
			}
			else if( s_txt.length() > m_Const.NUM_FM003_CHK_Text ) {
				m_Util.errorDialog(this,"max len=140");
			} else {
				bRet = true;
			}
			return bRet;
        } catch (Exception ex) {
            throw ex;
        }
	}
		
	//////////////////////////////////////////////////////////////////
	// Tweet投稿
	//////////////////////////////////////////////////////////////////
	public void tweet(String s_txt) 
			throws TwitterException, Exception {
		try{
			// A new client is built on each call from the stored user tokens plus the app's
			// consumer key and secret; updateStatus does network I/O, so this must run off the
			// main thread, as TweetTask does.
			ConfigurationBuilder confbuilder = new ConfigurationBuilder();
			confbuilder
					.setOAuthAccessToken(m_Oauth_token) 
					.setOAuthAccessTokenSecret(m_Oauth_token_secret)
					.setOAuthConsumerKey(m_Const.CONSUMER_KEY_TW)
					.setOAuthConsumerSecret(m_Const.CONSUMER_SECRET_TW);
			Configuration conf = confbuilder.build();
			Twitter twitter = new TwitterFactory(conf).getInstance();
			twitter.updateStatus(s_txt);
			
        } catch (TwitterException te) {
            throw te;
        } catch (Exception ex) {
                throw ex;
        }
	}
	////////////////////////////////////////////////////////////////
	////　　　　Tweet投稿処理
	////////////////////////////////////////////////////////////////
	private class TweetTask extends AsyncTask<String, Void, Void> {
		 
	      /**
	       * Created in onPreExecute and dismissed in onPostExecute.
	       */
	      protected ProgressDialog mProgress;
	      protected Context mContext;
	      // The failure of the post, shown in onPostExecute instead of closing the screen.
	      protected Exception mError = null;

	    public TweetTask(Context ctx) {
	        mContext = ctx;
	    }
		@Override
		 protected void onPreExecute() {
		        super.onPreExecute();
		        mProgress = new ProgressDialog(mContext);

		        // Backing out of the spinner calls cancel(true), which interrupts the worker;
		        // AsyncTask then runs onCancelled instead of onPostExecute, so the screen is not
		        // closed.
		        mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

		            @Override
		            public void onCancel(DialogInterface dialog) {
		                TweetTask.this.cancel(true);
		            }
		        });
                 mProgress.setMessage(mContext.getString(R.string.now_update));
		        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        mProgress.show();
		    }
		@Override
		protected Void doInBackground(String... params) {
			// A failed post is kept in mError, so onPostExecute shows it and the text stays.
			try {
				 	// Twitterへ投稿
 		            tweet(params[0]);
				} catch (Exception e) {
					mError = e;
					e.printStackTrace();
				}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

	        try{
				// Dismissed first, so the spinner never stays up behind the error dialog or after
				// finish.
				mProgress.dismiss();

		        if (isCancelled()) return;
		        if (mError != null) {
		        	m_Util.errorDialog(TweetAct.this, mError.toString());
		        	return;
		        }

		        // Success closes this screen, returning to the previous one in the back stack.
		        finish();
		        
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
			super.onPostExecute(null);
		}
	 }
}
