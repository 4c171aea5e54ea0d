/*
 * Stand-in for the AdOn (Vpon) banner: the ad network can't be reached here and its SDK is not
 * served. A solid bar of the size it is built with. Once it has a key and a listener it answers on
 * the main looper: an ad when the device's country is the platform's region, else a failure.
 */
package com.vpon.adon.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.Locale;

public class AdView extends View {
	static final Handler ANSWERS = new Handler(Looper.getMainLooper());

	private final int width;
	private final int height;
	private String licenseKey;
	private AdOnPlatform platform;
	private AdListener listener;

	public AdView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		setBackgroundColor(Color.rgb(0, 120, 215));
	}

	public void setLicenseKey(String key, AdOnPlatform platform, boolean autoRefresh) {
		this.licenseKey = key;
		this.platform = platform;
		answerWhenReady();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
		answerWhenReady();
	}

	public String getVersion() {
		return "stand-in 1.0";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	private void answerWhenReady() {
		if (licenseKey == null || listener == null) {
			return;
		}
		final AdListener answerTo = listener;
		final boolean served = Locale.getDefault().getCountry().equals(platform.name());
		ANSWERS.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (served) {
					answerTo.onRecevieAd(AdView.this);
				} else {
					answerTo.onFailedToRecevieAd(AdView.this);
				}
			}
		}, getContext(), SystemClock.uptimeMillis());
	}
}
