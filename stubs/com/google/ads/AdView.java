// Stand-in for the AdMob banner view: a plain empty View that loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * This stub does nothing here, while the AdMob AdView requests and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
