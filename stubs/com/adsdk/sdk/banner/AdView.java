/*
 * Stand-in for the MobFox banner (com.adsdk.sdk.banner.AdView): the ad network can't be reached
 * here and its SDK is not served. A plain view that the layout inflates, shown as a solid bar.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}
}
