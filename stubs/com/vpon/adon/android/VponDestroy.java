/*
 * Stand-in for the AdOn (Vpon) SDK's clean-up call: drops any answer still pending for the
 * banners of a context, so that no listener runs after it is destroyed.
 */
package com.vpon.adon.android;

import android.content.Context;

public class VponDestroy {

	public static void remove(Context context) {
		AdView.ANSWERS.removeCallbacksAndMessages(context);
	}
}
