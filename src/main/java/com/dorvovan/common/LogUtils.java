package com.dorvovan.common;

import android.util.Log;

/**
 * Static logger that tags each line with the calling file and line. The caller fields are shared
 * statics that every call overwrites, so the log methods are synchronized: a call from one thread
 * finishes with its own tag and message before a call from another thread captures its caller.
 */
public class LogUtils {

	private static boolean debugEnabled = false;
	private static String lastMessage = "";

	static String callerFile;
	static String callerMethod;
	static int callerLine;

	private LogUtils() {
	}

	public static void setDebugEnable(boolean enable) {
		debugEnabled = enable;
	}

	private static boolean isDebugEnable() {
		return debugEnabled;
	}

	private static String formatLog(final String message) {

		return "[" + callerFile + ":" + callerLine + "] - " + message;

	}

	/**
	 * Index 1 is the caller only because index 0 is the public log method that created the
	 * Throwable. Every caller must pass a stack built directly in error/info/trace/debug/warn,
	 * because adding a wrapper level would shift the reported location.
	 */
	private static void captureCaller(final StackTraceElement[] stack) {
		callerFile = stack[1].getFileName();
		callerMethod = stack[1].getMethodName();
		callerLine = stack[1].getLineNumber();
	}

	public static synchronized void error(final String message, final Object... args) {
		captureCaller((new Throwable()).getStackTrace());
		// The message is always formatted and stored, even with debug off. Only the Log call is
		// skipped.
		lastMessage = formatLog(LogFormatter.format(message, args));
		if (isDebugEnable())
			Log.e(callerFile, lastMessage);

	}

	public static synchronized void info(final String message, final Object... args) {
		captureCaller((new Throwable()).getStackTrace());
		lastMessage = formatLog(LogFormatter.format(message, args));
		if (isDebugEnable())
			Log.i(callerFile, lastMessage);

	}

	public static synchronized void trace(final String message, final Object... args) {
		captureCaller((new Throwable()).getStackTrace());
		lastMessage = formatLog(LogFormatter.format(message, args));
		if (isDebugEnable())
			Log.v(callerFile, lastMessage);

	}

	public static synchronized void debug(final String message, final Object... args) {
		captureCaller((new Throwable()).getStackTrace());
		lastMessage = formatLog(LogFormatter.format(message, args));
		if (isDebugEnable())
			Log.d(callerFile, lastMessage);

	}

	public static synchronized void warn(final String message, final Object... args) {
		captureCaller((new Throwable()).getStackTrace());
		lastMessage = formatLog(LogFormatter.format(message, args));
		if (isDebugEnable())
			Log.w(callerFile, lastMessage);
	}

}
