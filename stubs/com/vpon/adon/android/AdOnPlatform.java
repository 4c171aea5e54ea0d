/*
 * Stand-in for the AdOn (Vpon) SDK's platform, named by the region (country code) it serves.
 */
package com.vpon.adon.android;

public enum AdOnPlatform {
	TW
}
