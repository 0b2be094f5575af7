/*
 * Callbacks for one interstitial's lifecycle: loaded, shown, and hidden after a close request.
 */
package info.brilarix.adcash.mobileads.mraid;

public interface MRAIDInterstitialListener {
	void mraidInterstitialLoaded(MRAIDInterstitial interstitial);

	void mraidInterstitialShow(MRAIDInterstitial interstitial);

	void mraidInterstitialHide(MRAIDInterstitial interstitial);
}
