/*
 * Debug logging gated by the static Adcash.LOG flag, checked on every call.
 */
package info.brilarix.adcash.mobileads.utils;

import android.util.Log;

import info.brilarix.adcash.mobileads.Adcash;

public class CommonUtils {
	// Writes to the Android log while Adcash.LOG is on.
	public static void adcashLog(String tag, String message) {
		if (Adcash.LOG)
			Log.d(tag, message);
	}
}
