package info.brilarix.adcash.mobileads.internal;

/**
 * Gets the ad server's answer to AdcashView.start: the ad, or the reason there is none.
 */
public interface AdcashRequestStatusListener {
	// url is the address the ad came from, data the ad's HTML.
	void onRequestReadyListener(String url, String data);

	// The server's HTTP status when it answered without an ad, -1 when it could not be reached.
	void onRequestFailedListener(int errorCode);
}
