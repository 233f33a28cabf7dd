// Stand-in for the analytics SDK (not in this project): logs each call while LOG_ON is set, sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static boolean LOG_ON;

	private static void log(String call) {
		if (LOG_ON) {
			Log.i("TCAgent", call);
		}
	}

	public static void init(Context context) {
		log("init");
	}

	public static void setReportUncaughtExceptions(boolean report) {
		log("setReportUncaughtExceptions " + report);
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String label) {
		log("onEvent " + event + " " + label);
	}
}
