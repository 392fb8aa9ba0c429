package com.zendavik.linuxcontrolcenterbase.utils;

import android.util.Log;

/**
 * simple log to have only one switch to deactivate them all
 */
public class L {
	/**
	 * Both methods write to the log only while isLive is false.
	 */
	static boolean isLive = true;
	
	public static void log (String msg) {
		if (!isLive)
			Log.e("TAG", msg);
	}
	
	public static void e (String msg) {
		if (!isLive)
			Log.e("TAG", msg);
	}
}
