/*
 * Shows MRAID banner ads inside a FrameLayout and passes their events to an AdcashView.AdListener.
 * loadAd clears the old banner and starts a request through the base class, which answers through
 * requestStatusListener. On success the ad markup becomes an MRAIDView, and its web view is added
 * at the size given by AdcashBannerViewSizeProvider. Load and open-browser events from the MRAID
 * listeners reach the app's listener when one is set; the other MRAID callbacks do nothing.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import info.brilarix.adcash.mobileads.internal.AdcashBannerViewSizeProvider;
import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDView;
import info.brilarix.adcash.mobileads.mraid.MRAIDViewListener;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

public class AdcashBannerView extends AdcashView {
	protected Activity act;
	protected String adUnitId;
	protected AdcashView.AdListener adListener;	
	protected AdcashBannerViewSizeProvider size;	

	public AdcashBannerView(Context context, AttributeSet attributes) {
		super(null, context, attributes);		
		// The context is cast, so the view must be created with an Activity context or
		// construction throws ClassCastException. That activity is later used to build ad views
		// and to start browser intents.
		act = (Activity) context;
		CommonUtils.adcashLog("Result: ", "starting"+context.toString()+"|"+super.toString());
		CommonUtils.adcashLog("New object: ", "New object");
		this.size = new AdcashBannerViewSizeProvider();
		// Field initializers run after super() returns, so this is the first point where
		// requestStatusListener is already set and can be handed to the base class.
		super.requestStatusListener = requestStatusListener;
	}
	
	@Override
	public void setAdUnitId(String adUnitId) {
		super.setAdUnitId(adUnitId);		
		this.adUnitId = adUnitId;
	}
	
	public void loadAd(){
		// Removes the previous banner's web view so that repeated loads do not stack ads on top of
		// each other.
		this.removeAllViews();
		CommonUtils.adcashLog("New object: ", "New load");
		super.start();		
		}
	
	protected AdcashRequestStatusListener requestStatusListener = new AdcashRequestStatusListener() {
		
		@Override
		public void onRequestReadyListener(String url, String data) {
			String[] supportedNativeFeatures = new String[] {"calendar", "inlineVideo", "sms", "storePicture", "tel"};		
			MRAIDView view = new MRAIDView(act, url, data, supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener, false, true);			
			FrameLayout.LayoutParams params = size.getBannerSize(act);
			// Only the MRAID web view is attached to this layout, using the layout parameters from
			// the size provider.
			AdcashBannerView.this.addView(view.webView, params);
		}
		
		@Override
		public void onRequestFailedListener(int errorCode) {
			if (adListener != null) 
				adListener.onAdFailedToLoad(errorCode);
		}
	};
	
	@Override
	public void setAdListener(AdcashView.AdListener mAdListener)
    {
        adListener = mAdListener;
    }
	
	MRAIDViewListener mraidViewListener = new MRAIDViewListener() {
		
		@Override
		public void mraidViewLoaded(MRAIDView view) {		
			if (adListener != null) {
                adListener.onAdLoaded();
            }	}
		
		@Override
		public void mraidViewExpand(MRAIDView view) {
		}
		@Override
		public void mraidViewClose(MRAIDView view) {
		}
		@Override
		public boolean mraidViewResize(MRAIDView view, int width, int height,
				int offsetX, int offsetY) {
			return false;
		}
	};
	

	MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {		
		@Override
		public void mraidNativeFeatureSendSms(String url) {
		}
		
		@Override
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
		}
		
		@Override
		public void mraidNativeFeatureCallTel(String url) {
		}
		
		@Override
		public void mraidNativeFeaturePlayVideo(String url) {
		}
		
		@Override
		public void mraidNativeFeatureOpenBrowser(String url) {			
			 // The app hears onAdOpened before the browser intent is started and
			 // onAdLeftApplication after startActivity returns.
			 if (adListener != null) {
                 adListener.onAdOpened();
             }			
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			act.startActivity(i);
			
			if (adListener != null) {
                adListener.onAdLeftApplication();
            }			
		}
		
		@Override
		public void mraidNativeFeatureStorePicture(String url) {
		}
	};
}
