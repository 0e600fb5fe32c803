package com.veltetro.istar.util;

import android.util.Log;

/**
 * Only info reaches Logcat. trace, debug, warning and error discard their messages.
 */
public class Logger {

    /**
     * 跟踪日志，不输出
     */
    public static void trace(String msg) {
    }

	/**
	 * Debug日志，不输出
	 *
	 * @param tag
	 * @param msg
	 */
	public static void debug(String tag, String msg) {
	}

	/**
	 * Warning日志，不输出
	 *
	 * @param tag
	 * @param msg
	 */
	public static void warning(String tag, String msg) {
	}

	/**
	 * Error日志，不输出
	 *
	 * @param tag
	 * @param msg
	 */
	public static void error(String tag, String msg) {
	}

	/**
	 * 输出信息日志.<br>
	 *
	 * @param tag
	 * @param msg
	 */
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
