/*
 * Passes verbose messages straight to android.util.Log under the caller's tag.
 */
package com.briviria.fovea.utils;

import android.util.Log;

/**
 * The SDK's logging, through android.util.Log.
 */
public class FoveaLog {

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

}
