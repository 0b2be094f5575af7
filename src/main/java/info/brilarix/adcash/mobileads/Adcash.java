package info.brilarix.adcash.mobileads;

/**
 * Holds SDK-wide constants: the version string and the logging switch.
 */
public class Adcash {
	public static final String SDK_VERSION = "1.3.1";
	public static final boolean LOG = true;	
}
