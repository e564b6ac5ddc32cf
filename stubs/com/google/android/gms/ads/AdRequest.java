// Stand-in for Google Mobile Ads, which no registry here serves: it only lets the app's code run.
package com.google.android.gms.ads;

/** A request for one ad; it carries nothing. */
public class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
