/*
 * Stand-in for the AdOn (Vpon) SDK's banner listener: the SDK is not served. Spelled as Viewer
 * calls it.
 */
package com.vpon.adon.android;

public interface AdListener {
	void onRecevieAd(AdView view);

	void onFailedToRecevieAd(AdView view);
}
