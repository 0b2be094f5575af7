/*
 * Fetches an ad's HTML for the current ad unit id and hands the outcome to requestStatusListener
 * on the main thread. start() builds the request URL from Adcash.adServerUrl, runs the blocking
 * HTTP GET on a new thread, then posts exactly one listener call to the main looper. The listener
 * is read when that post runs, so it must be set by then.
 */
package info.brilarix.adcash.mobileads;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import info.brilarix.adcash.mobileads.internal.AdcashRequestStatusListener;

/**
 * Base of both ad types. start() asks the ad server for an ad for the current ad unit id and
 * reports the answer to requestStatusListener on the main thread.
 */
public class AdcashView extends FrameLayout {
	protected String adUnitId;
	protected AdcashRequestStatusListener requestStatusListener;

	public AdcashView(String adUnitId, Context context) {
		super(context);
		this.adUnitId = adUnitId;
	}

	public AdcashView(String adUnitId, Context context, AttributeSet attributes) {
		super(context, attributes);
		this.adUnitId = adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
	}

	// The banner shows its ad as soon as it has loaded, so only the interstitial overrides this.
	public void showAd() {
	}

	public void start() {
		// Uri.encode escapes the id, so "a b" is sent as id=a%20b.
		final String url = Adcash.adServerUrl + "?id=" + Uri.encode(adUnitId);
		// Posted to the main looper rather than to this view, so a view that is never attached
		// still gets its answer.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String data = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Any status but 200, such as 404, leaves data null and becomes the reported
					// error code.
					code = connection.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// The \\A delimiter makes next() return the whole body; an empty body
						// gives "", which is still non-null, so it counts as a ready ad.
						Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
						data = body.hasNext() ? body.next() : "";
					}
					connection.disconnect();
				} catch (IOException e) {
					// The server could not be reached.
					code = -1;
				}
				final int errorCode = code;
				final String html = data;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Either ready or failed is called, never both.
						if (html != null)
							requestStatusListener.onRequestReadyListener(url, html);
						else
							requestStatusListener.onRequestFailedListener(errorCode);
					}
				});
			}
		}).start();
	}

	public interface AdListener {
		void onAdLoaded();
		void onAdFailedToLoad(int errorCode);
		void onAdOpened();
		void onAdClosed();
		void onAdLeftApplication();
	}
}
