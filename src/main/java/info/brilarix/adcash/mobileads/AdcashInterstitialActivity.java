/*
 * Hosts one MRAID interstitial at a time, built from the HTML, URL and instance id in its
 * launching intent. The ad is shown as soon as it loads. When it hides, the activity sends a
 * closed broadcast and finishes; when the ad opens a browser, it sends a left-app broadcast. Each
 * action is a prefix from AdcashInterstitial plus the instance id, so only the interstitial that
 * launched the ad receives it. The closing flag limits each ad to one broadcast, including the one
 * onDestroy sends.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import info.brilarix.adcash.mobileads.mraid.MRAIDInterstitial;
import info.brilarix.adcash.mobileads.mraid.MRAIDInterstitialListener;
import info.brilarix.adcash.mobileads.mraid.MRAIDNativeFeatureListener;
import info.brilarix.adcash.mobileads.utils.CommonUtils;

public class AdcashInterstitialActivity extends Activity{
	private MRAIDInterstitial mraidInterstitial;
	private Context context;
	private int interstitialInstance;
	private boolean closing = false;
	
	    @Override
	    protected void onCreate (Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.context = this;

	        CommonUtils.adcashLog("interstitial", "new");
	        setupAd();
	    }

	    @Override
	    protected void onNewIntent(Intent intent)
	    {
	        // Drops the current ad so setupAd builds a new one from the new intent, and tells its
	        // instance that it closed.
	        mraidInterstitial = null;
	        // This runs before setupAd replaces interstitialInstance, so the closed broadcast goes
	        // to the interstitial that showed the old ad. closing is then cleared so the new ad
	        // can send its own broadcast.
	        closeAd(AdcashInterstitial.INTERSTTITIAL_CLOSED);
	        closing = false;
	        CommonUtils.adcashLog("interstitial", "old");
	        // Without this, setupAd would read getIntent() and still get the original intent.
	        setIntent(intent);
	        setupAd();
	    }

	    @Override
	    protected void onDestroy()
	    {
	        closeAd(AdcashInterstitial.INTERSTTITIAL_CLOSED);
	        super.onDestroy();
	    }

	    private void setupAd()
	    {
	        Intent intent = getIntent();
	        String html = intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_HTML);
	        String url = intent.getStringExtra(AdcashInterstitial.INTERSTTITIAL_URL);
	        // A missing id reads as 0, the default given here, and the next check treats that as
	        // missing data.
	        interstitialInstance = intent.getIntExtra(AdcashInterstitial.INTERSTTITIAL_INTSANCE_ID, 0);

	        // Handle data
	        if(html == null || interstitialInstance == 0) throw new NullPointerException("Missing data");

	        String [] supportedNativeFeatures = new String[] {"calendar", "inlineVideo", "sms"};		

	        mraidInterstitial = new MRAIDInterstitial(this, url, html  ,supportedNativeFeatures, mraidInterstitialListener, mraidNativeListener);
	    }

	    private void closeAd(String action)
	    {
	        // At most one broadcast per ad shown: whichever of close or left-app comes first is the
	        // only one sent.
	        if(!closing)
	        {
	            Intent intent = new Intent(action + interstitialInstance);			
	            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	            closing = true;
	            CommonUtils.adcashLog("interstitial", "closing");	
	        }
	    }

	    private MRAIDInterstitialListener mraidInterstitialListener = new MRAIDInterstitialListener() {
			
			@Override
			public void mraidInterstitialShow(MRAIDInterstitial interstitial) {
			}
			
			@Override
			public void mraidInterstitialLoaded(MRAIDInterstitial interstitial) {
				// The ad is shown as soon as its content has loaded, without waiting for any call
				// from the app.
				interstitial.show();								
			}
			
			@Override
			public void mraidInterstitialHide(MRAIDInterstitial interstitial) {
				AdcashInterstitialActivity.this.closeAd(AdcashInterstitial.INTERSTTITIAL_CLOSED);
				AdcashInterstitialActivity.this.finish();			
			}
		};

		private MRAIDNativeFeatureListener mraidNativeListener = new MRAIDNativeFeatureListener() {		

			@Override
			public void mraidNativeFeatureStorePicture(String url) {
			}

			@Override
			public void mraidNativeFeatureSendSms(String url) {
			}

			@Override
			public void mraidNativeFeatureOpenBrowser(String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
				// The browser intent is started before the ad is closed. A left-app broadcast is
				// sent only if no closed broadcast has already gone out for this ad.
				mraidInterstitial.close();
				closeAd(AdcashInterstitial.INTERSTTITIAL_LEFT_APP);
				
			}

			@Override
			public void mraidNativeFeaturePlayVideo(String url) {
			}

			@Override
			public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
			}

			@Override
			public void mraidNativeFeatureCallTel(String url) {
			}
		};	
}
