// Stand-in for the Google Mobile Ads InterstitialAd, which is not served here. There is no ad
// service: loadAd only reports onAdFailedToLoad(3, no fill) to the listener, isLoaded() is always
// false and show() does nothing. It does no other work.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public static final int ERROR_CODE_NO_FILL = 3;
	private AdListener m_Listener;

	public InterstitialAd(Context context) {
	}
	public void setAdUnitId(String adUnitId) {
	}
	public void setAdListener(AdListener listener) {
		m_Listener = listener;
	}
	public void loadAd(AdRequest request) {
		m_Listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}
	public boolean isLoaded() {
		return false;
	}
	public void show() {
	}
}
