/*
 * Receives the ad load, load failure and close callbacks of the Google Mobile Ads AdListener and
 * writes each one to the debug log under one tag, with no other effect.
 */
package com.lannolix.app.kuc500;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * AdListener that logs each callback.
 */
public class LogAdListener extends AdListener {
	private static final String TAG = "LogAdListener";
	Context mContext;

	public LogAdListener(Context context) {
		mContext = context;
	}
	@Override
	public void onAdLoaded() {
		Log.d(TAG, "onAdLoaded()");
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.d(TAG, "onAdFailedToLoad() errorCode=" + errorCode);
	}
	@Override
	public void onAdClosed() {
		Log.d(TAG, "onAdClosed()");
	}
}
