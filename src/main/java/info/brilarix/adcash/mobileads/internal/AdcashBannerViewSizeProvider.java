/*
 * Converts the fixed 320x50 dp banner size to pixels with the activity's display density, rounding
 * each side; at density 1.5 it gives 480x75.
 */
package info.brilarix.adcash.mobileads.internal;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Gives the banner its standard size, 320x50 dp, in pixels of the activity's display.
 */
public class AdcashBannerViewSizeProvider {
	public FrameLayout.LayoutParams getBannerSize(Activity activity) {
		float density = activity.getResources().getDisplayMetrics().density;
		return new FrameLayout.LayoutParams(Math.round(320 * density), Math.round(50 * density));
	}
}
