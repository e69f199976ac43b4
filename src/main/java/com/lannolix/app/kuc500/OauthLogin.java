package com.lannolix.app.kuc500;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * OAuth sign-in page. Loads extra "auth_url" in a WebView; when the page is sent to a URL that
 * carries oauth_verifier (the callback), returns it as extra "oauth_verifier" with RESULT_OK.
 */
public class OauthLogin extends Activity {
	private static final String TAG = "OauthLogin";
	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mWebView = new WebView(this);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String s_ver = Uri.parse(url).getQueryParameter("oauth_verifier");
					// コールバック：verifierを返して終了
					if (s_ver != null) {
						Intent intent = new Intent();
						intent.putExtra("oauth_verifier", s_ver);
						setResult(RESULT_OK, intent);
						finish();
						return true;
					}
					return false;
				}
			});
			setContentView(mWebView);
			mWebView.loadUrl(getIntent().getStringExtra("auth_url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
