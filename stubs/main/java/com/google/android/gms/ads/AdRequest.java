// Stand-in for the Google Mobile Ads AdRequest, which is not served here. It only lets
// `new AdRequest.Builder().build()` be written; it holds nothing and does no other work.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
