package info.brilarix.adcash.mobileads.mraid;

import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one ad in a web view and gives its page the mraid object. The page's calls come back
 * as mraid://command?parameters navigations, which go to the listeners.
 */
public class MRAIDView {
	// Runs before the ad's HTML; the constructor adds the feature list, placement and viewability.
	private static final String SCRIPT = "<script>"
			+ "function mraidCall(c,q){window.location='mraid://'+c+(q?'?'+q:'');}"
			+ "function mraidUrlCall(c){return function(u){mraidCall(c,'url='+encodeURIComponent(u));};}"
			+ "var mraid={open:mraidUrlCall('open'),playVideo:mraidUrlCall('playVideo'),storePicture:mraidUrlCall('storePicture'),"
			+ "close:function(){mraidCall('close');},expand:function(){mraidCall('expand');},"
			+ "resize:function(w,h,x,y){mraidCall('resize','width='+w+'&height='+h+'&offsetX='+x+'&offsetY='+y);},"
			+ "createCalendarEvent:function(e){mraidCall('createCalendarEvent','eventJSON='+encodeURIComponent(JSON.stringify(e)));},"
			+ "supports:function(f){return mraid.features.indexOf(f)>=0;},"
			+ "getPlacementType:function(){return mraid.placementType;},isViewable:function(){return mraid.viewable;}};";

	/**
	 * Public so the owner can add it to a layout, which resize needs for its layout params.
	 */
	public WebView webView;
	/**
	 * Host-listed feature names, checked on each native call except open of a plain URL, which
	 * always goes to the browser callback.
	 */
	private List<String> supportedNativeFeatures;
	private MRAIDViewListener listener;
	private MRAIDNativeFeatureListener nativeFeatureListener;

	public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener,
			boolean isInterstitial, boolean isViewable) {
		this.supportedNativeFeatures = Arrays.asList(supportedNativeFeatures);
		this.listener = listener;
		this.nativeFeatureListener = nativeFeatureListener;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				MRAIDView.this.listener.mraidViewLoaded(MRAIDView.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (!"mraid".equals(uri.getScheme()))
					return false;
				command(uri);
				return true;
			}
		});
		// Builds a JS array literal: {"tel","calendar"} gives mraid.features=['tel','calendar'],
		// which mraid.supports reads.
		String script = SCRIPT + "mraid.features=['" + TextUtils.join("','", supportedNativeFeatures) + "'];"
				+ "mraid.placementType='" + (isInterstitial ? "interstitial" : "inline") + "';"
				+ "mraid.viewable=" + isViewable + ";</script>";
		// The script comes first so mraid exists before the ad's own scripts run.
		webView.loadDataWithBaseURL(baseUrl, script + data, "text/html", "UTF-8", null);
	}

	public void setViewable(boolean viewable) {
		// Changes only the value mraid.isViewable() returns; the page gets no event.
		webView.evaluateJavascript("mraid.viewable=" + viewable + ";", null);
	}

	private boolean supports(String feature) {
		return supportedNativeFeatures.contains(feature);
	}

	private void command(Uri uri) {
		// Decoded by getQueryParameter; only open, playVideo and storePicture send it.
		String url = uri.getQueryParameter("url");
		switch (uri.getHost()) {
		case "open":
			// tel: and sms: go to the native listener only when listed and are dropped otherwise,
			// never sent to the browser; with {"tel"}, open of sms:1 does nothing.
			if (url.startsWith("tel:")) {
				if (supports("tel"))
					nativeFeatureListener.mraidNativeFeatureCallTel(url);
			} else if (url.startsWith("sms:")) {
				if (supports("sms"))
					nativeFeatureListener.mraidNativeFeatureSendSms(url);
			} else
				nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
			break;
		case "close":
			listener.mraidViewClose(this);
			break;
		case "expand":
			listener.mraidViewExpand(this);
			break;
		case "resize":
			// A value that is not an integer throws NumberFormatException here.
			int width = Integer.parseInt(uri.getQueryParameter("width"));
			int height = Integer.parseInt(uri.getQueryParameter("height"));
			// Offsets go only to the listener; on false the view keeps its size.
			if (listener.mraidViewResize(this, width, height, Integer.parseInt(uri.getQueryParameter("offsetX")),
					Integer.parseInt(uri.getQueryParameter("offsetY")))) {
				// Sizes are in dp, as the page gives them.
				float density = webView.getResources().getDisplayMetrics().density;
				// The web view must already have layout params. At density 1.5, 300x250 dp becomes
				// 450x375 px.
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				params.width = Math.round(width * density);
				params.height = Math.round(height * density);
				webView.setLayoutParams(params);
			}
			break;
		case "createCalendarEvent":
			if (supports("calendar"))
				nativeFeatureListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON"));
			break;
		case "playVideo":
			// The feature is listed as inlineVideo though the command is playVideo.
			if (supports("inlineVideo"))
				nativeFeatureListener.mraidNativeFeaturePlayVideo(url);
			break;
		case "storePicture":
			if (supports("storePicture"))
				nativeFeatureListener.mraidNativeFeatureStorePicture(url);
			break;
		}
	}
}
