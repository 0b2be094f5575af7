package info.brilarix.adcash.mobileads;

/**
 * Holds SDK-wide settings: the version string, the logging switch and the ad server's address.
 */
public class Adcash {
	public static final String SDK_VERSION = "1.3.1";
	public static final boolean LOG = true;	
	// Ads are asked for at this address; it defaults to the stand-in ad server on this machine.
	public static String adServerUrl = "http://localhost:8088/ad";
}
