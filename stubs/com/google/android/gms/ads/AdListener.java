// Stand-in for Google Mobile Ads, which no registry here serves: it only lets the app's code run.
package com.google.android.gms.ads;

/** Receives an ad's events; each does nothing unless overridden. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
