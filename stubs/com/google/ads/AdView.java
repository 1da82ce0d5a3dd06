// Stand-in for the legacy AdMob AdView: a plain empty placeholder view that loads no ads.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(0, 0);	// no ad, so it takes no room
	}

	/**
	 * Requests nothing here, whereas the AdMob view loads and shows an ad.
	 */
	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}
}
