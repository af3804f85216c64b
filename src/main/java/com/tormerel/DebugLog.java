/*
 * Provides logging helpers that print only when DebugModeChecker reports debug mode, which is
 * decided once when that singleton is built. The text helpers all pass through logErrorWithTag and
 * so log at error level, even the ones named debug. logObject logs at debug level and expands
 * arrays element by element.
 */
package com.tormerel;

import android.util.Log;

import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.lang.reflect.Array;

public class DebugLog {
	public static final String TAG = Config.LOGTAG;

	public static void logDebug(String info) {
		logErrorWithTag(TAG, "" + info);
	}

	public static void logDebugWithTag(String tag, String msg) {
		logErrorWithTag(tag, "" + msg);
	}

	public static void logError(String error) {
		logErrorWithTag(TAG, error);
	}

	public static void logErrorWithTag(String tag, String msg) {
		if (DebugModeChecker.getInstance().isDebug()) {

			Log.e(tag, "" + msg);
		}
	}

	public static void logObject(Object obj) {
		if (DebugModeChecker.getInstance().isDebug()) {

			String strMsg = "";
			Class<?> oClass;
			if (obj == null) {
				strMsg = "null";
			} else if ((oClass = obj.getClass()).isArray()) {
				StringBuilder sb = new StringBuilder(oClass.getSimpleName())
						.append(" [ ");

				for (int i = 0, len = Array.getLength(obj); i < len; i++) {
					if (i != 0) {
						sb.append(", ");
					}
					sb.append(Array.get(obj, i));
				}
				strMsg = sb.append(" ]").toString();
			} else {
				strMsg = "" + obj;
			}

			Log.d(TAG, strMsg);
		}
	}
}
