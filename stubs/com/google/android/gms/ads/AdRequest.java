// Stand-in for Google Mobile Ads, which no registry here serves: it only lets the app's code run.
package com.google.android.gms.ads;

/** A request for one ad; it carries nothing. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
