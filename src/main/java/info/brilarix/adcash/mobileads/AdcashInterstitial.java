/*
 * Loads a full-screen ad in the background and later shows it in AdcashInterstitialActivity,
 * reporting each step to an AdcashView.AdListener. loadAd clears isReady and starts a request; the
 * request listener keeps the returned URL and HTML and sets isReady. Once the ad is ready, showAd
 * registers a local broadcast receiver and launches the activity with the HTML, the URL and this
 * instance's hash code. The activity answers with a closed or left-app broadcast whose action ends
 * in that hash code. The receiver passes it to the listener and unregisters itself.
 */
package info.brilarix.adcash.mobileads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;

public class AdcashInterstitial extends AdcashView
{
    protected AdcashView.AdListener adListener;
    /**
     * These are action prefixes and extra keys shared with AdcashInterstitialActivity. The two
     * broadcast actions get the instance hash appended, so each interstitial hears only its own
     * ad.
     */
    public static final String INTERSTTITIAL_CLOSED = "info.brilarix.adcash.mobileads.InterstitialActivity.closed";
    public static final String INTERSTTITIAL_LEFT_APP = "info.brilarix.adcash.mobileads.InterstitialActivity.leftapp";
    public static final String INTERSTTITIAL_URL = "info.brilarix.adcash.mobileads.InterstitialActivity.url";
    public static final String INTERSTTITIAL_HTML = "info.brilarix.adcash.mobileads.InterstitialActivity.html";
    public static final String INTERSTTITIAL_INTSANCE_ID = "info.brilarix.adcash.mobileads.InterstitialActivity.instanceid";
    private String htmlData;
    private String urlData;
    private Activity act;
    private int currentHashCode;
    public boolean isReady;

    public AdcashInterstitial(String adUnitId, Activity activity)
    {
        super(adUnitId, activity);
        this.adUnitId = adUnitId;
        this.act = activity;
        super.requestStatusListener = requestStatusListener;
        // Stored so the id sent in the intent matches the suffix the receiver compares against.
        // For example, a hash of 12345 gives an action ending in closed12345.
        this.currentHashCode = hashCode();
    }

    protected AdcashRequestStatusListener requestStatusListener = new AdcashRequestStatusListener() {
    	@Override
        public void onRequestReadyListener(String url, String html) {
            urlData = url;
            htmlData = html;
            isReady = true;
            if (adListener != null) 
            adListener.onAdLoaded();   
        }
    	
    	@Override
    	public void onRequestFailedListener(int errorCode) {
    		if (adListener != null) 
                adListener.onAdFailedToLoad(errorCode);
    	}
    };
    
    public void loadAd(){	
    	isReady = false;
    	super.start();
    }
    
    @Override
    public void setAdListener(AdcashView.AdListener mAdListener)
    {
        adListener = mAdListener;        
    }
    
    @Override
    public void showAd()
    {
        // Before a successful load, showAd does nothing and calls no listener method.
        if (isReady)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AdcashInterstitial.INTERSTTITIAL_CLOSED + hashCode());
            filter.addAction(AdcashInterstitial.INTERSTTITIAL_LEFT_APP + hashCode());
            // The receiver is registered for each show and removed in messageReceiver after the
            // first closed or left-app broadcast.
            LocalBroadcastManager.getInstance(act).registerReceiver(messageReceiver, filter);            

            Intent intent = new Intent(act, AdcashInterstitialActivity.class);
            intent.putExtra(AdcashInterstitial.INTERSTTITIAL_HTML, htmlData);
            intent.putExtra(AdcashInterstitial.INTERSTTITIAL_INTSANCE_ID, currentHashCode);
            intent.putExtra(AdcashInterstitial.INTERSTTITIAL_URL, urlData);
            // With SINGLE_TOP, an interstitial activity already on top receives this intent
            // through onNewIntent instead of a second copy being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // onAdOpened fires before the launch attempt; a failed launch is then reported as closed.
            if (adListener != null) 
                adListener.onAdOpened();

            try 
            {
                act.startActivity(intent);
            } 
            catch (ActivityNotFoundException e) 
            {
                Log.d("AdcashInterstitial", "AdcashActivity.class not found. Did you declare AdcashActivity in your manifest?");
                // The closed broadcast reaches the receiver just registered, so the listener gets
                // onAdClosed to pair with onAdOpened, and the receiver is unregistered.
                LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(AdcashInterstitial.INTERSTTITIAL_CLOSED + currentHashCode));
            }
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String type = intent.getAction();
            // Actions are compared against currentHashCode, so broadcasts meant for another
            // interstitial instance fall through both branches.
            if(type.equals(AdcashInterstitial.INTERSTTITIAL_CLOSED + currentHashCode))
            {
                if (adListener != null) 
                {
                    adListener.onAdClosed();
                }
                LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
            }
            else if(type.equals(AdcashInterstitial.INTERSTTITIAL_LEFT_APP + currentHashCode))
            {
                if (adListener != null) 
                {
                    adListener.onAdLeftApplication();
                }
                LocalBroadcastManager.getInstance(act).unregisterReceiver(messageReceiver);
            }
        }
    };
}
