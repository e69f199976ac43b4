// Stand-in for the Google Mobile Ads AdListener, which is not served here. Its callbacks are
// empty; it does no other work.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
	public void onAdFailedToLoad(int errorCode) {
	}
	public void onAdClosed() {
	}
}
