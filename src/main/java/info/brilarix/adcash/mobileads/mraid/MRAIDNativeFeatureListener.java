/*
 * Each method gets the ad's request as MRAIDView passes it on: URLs decoded from the page's query,
 * tel: and sms: included, and the calendar event as JSON text.
 */
package info.brilarix.adcash.mobileads.mraid;

/**
 * Gets the ad's calls that leave the web view. Each but the browser comes only when the host
 * lists its feature as supported.
 */
public interface MRAIDNativeFeatureListener {
	void mraidNativeFeatureCallTel(String url);

	void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

	void mraidNativeFeaturePlayVideo(String url);

	void mraidNativeFeatureOpenBrowser(String url);

	void mraidNativeFeatureStorePicture(String url);

	void mraidNativeFeatureSendSms(String url);
}
