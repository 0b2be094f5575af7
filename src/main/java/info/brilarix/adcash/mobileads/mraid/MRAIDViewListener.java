/*
 * Callbacks from MRAIDView; all but mraidViewLoaded come from the ad's mraid calls, and only
 * resize returns an answer MRAIDView acts on.
 */
package info.brilarix.adcash.mobileads.mraid;

/**
 * Gets an MRAIDView's page load and the ad's close, expand and resize requests.
 */
public interface MRAIDViewListener {
	void mraidViewLoaded(MRAIDView view);

	void mraidViewExpand(MRAIDView view);

	void mraidViewClose(MRAIDView view);

	// The resize is applied only when this answers true.
	boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY);
}
