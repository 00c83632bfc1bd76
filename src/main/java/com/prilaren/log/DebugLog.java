package com.prilaren.log;

import android.util.Log;

/**
 * Logs to android.util.Log, tagged with the class and line of the caller. Every public method
 * goes through the one private writer, so the caller stays three frames below StackTracer.
 */
public final class DebugLog {

	private DebugLog() {
	}

	public static void e(String format, Object... args) {
		write(Log.ERROR, format, args);
	}

	public static void error(String format, Object... args) {
		write(Log.ERROR, format, args);
	}

	public static void warn(String format, Object... args) {
		write(Log.WARN, format, args);
	}

	public static void info(String format, Object... args) {
		write(Log.INFO, format, args);
	}

	public static void d(String format, Object... args) {
		write(Log.DEBUG, format, args);
	}

	public static void debug(String format, Object... args) {
		write(Log.DEBUG, format, args);
	}

	public static void log(String format, Object... args) {
		write(Log.DEBUG, format, args);
	}

	public static void exception(String message, Throwable throwable) {
		write(Log.ERROR, "%s: %s", new Object[] { message, Log.getStackTraceString(throwable) });
	}

	private static void write(int priority, String format, Object[] args) {
		StackTracer tracer = StackTracer.capture();
		String tag = "VoiceGO";
		if (tracer.callerIndex >= 0) {
			StackTraceElement caller = tracer.stackTrace[tracer.callerIndex];
			tag = caller.getClassName().substring(caller.getClassName().lastIndexOf('.') + 1) + ":" + caller.getLineNumber();
		}
		String message;
		if (format.indexOf('%') >= 0) {
			message = String.format(format, args);
		}
		else {
			// a plain label followed by its message, as in log("DBG", text)
			StringBuffer text = new StringBuffer(format);
			for (int i = 0; i < args.length; i++) {
				text.append(' ').append(args[i]);
			}
			message = text.toString();
		}
		Log.println(priority, tag, message);
	}
}
