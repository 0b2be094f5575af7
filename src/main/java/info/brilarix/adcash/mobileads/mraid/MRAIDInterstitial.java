/*
 * Turns an MRAIDView in interstitial placement into interstitial events. The page starts loading,
 * not viewable, in the constructor, and its finish is reported as loaded. show() makes the web
 * view the activity's content, marks it viewable and reports the show, and a close from the page
 * reports the hide on a later main-looper turn. The context must be an Activity for show() to
 * work.
 */
package info.brilarix.adcash.mobileads.mraid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad: its web view loads off screen and show() makes it the activity's content.
 */
public class MRAIDInterstitial {
	private Context context;
	private MRAIDInterstitialListener listener;
	private MRAIDView mraidView;

	public MRAIDInterstitial(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
			MRAIDInterstitialListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
		this.context = context;
		this.listener = listener;
		mraidView = new MRAIDView(context, baseUrl, data, supportedNativeFeatures, mraidViewListener,
				nativeFeatureListener, true, false);
	}

	public void show() {
		((Activity) context).setContentView(mraidView.webView);
		mraidView.setViewable(true);
		listener.mraidInterstitialShow(this);
	}

	// A close request: the hide follows on the main looper, never inside this call, so a caller
	// may still act between the two.
	public void close() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.mraidInterstitialHide(MRAIDInterstitial.this);
			}
		});
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor passes it to MRAIDView.
	 */
	private MRAIDViewListener mraidViewListener = new MRAIDViewListener() {
		@Override
		public void mraidViewLoaded(MRAIDView view) {
			listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
		}

		@Override
		public void mraidViewExpand(MRAIDView view) {
		}

		@Override
		public void mraidViewClose(MRAIDView view) {
			close();
		}

		@Override
		public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
			// A full-screen ad keeps its size.
			return false;
		}
	};
}
