/*
 * Static logging helper that sends messages to android.util.Log under one fixed tag, with
 * LOG_ENABLED checked first by each public method. The two-argument forms prefix the given tag and
 * the thread name through formatMessage. The one-argument forms build a tag from the calling
 * class, method and line through callerTag. init separately opens an append-mode PrintStream on a
 * file in external storage and skips further calls once it succeeds.
 */
package com.ralnevio.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;

public class PBLog {
	private static final String className = PBLog.class.getName();

	// if shut down Log
	public static boolean LOG_ENABLED = true;
	/**
	 * Shared by init and finalize; it stays null until init succeeds.
	 */
	private static PrintStream logStream;

	private static boolean fileLogReady = false;

	public static void d(String tag, String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String fullMsg = formatMessage(tag, msg);
		Log.d("punchbox", fullMsg);
		writeToFile("D", tag, fullMsg, null);
	}

	public static void d(String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String tag = callerTag();
		Log.d("punchbox", tag + " | " + msg);
		writeToFile("D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String fullMsg = formatMessage(tag, msg);
		Log.i("punchbox", fullMsg);
		writeToFile("I", tag, fullMsg, null);
	}

	public static void i(String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String tag = callerTag();
		Log.i("punchbox", tag + " | " + msg);
		writeToFile("I", tag, msg, null);
	}

	public static void w(String tag, String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String fullMsg = formatMessage(tag, msg);
		Log.w("punchbox", fullMsg);
		writeToFile("W", tag, fullMsg, null);
	}

	public static void w(String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String tag = callerTag();
		Log.w("punchbox", tag + " | " + msg);
		writeToFile("W", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String fullMsg = formatMessage(tag, msg);
		Log.e("punchbox", fullMsg);
		writeToFile("E", tag, fullMsg, null);
	}

	public static void e(String msg) {
		if (!LOG_ENABLED) {
			return;
		}
		String tag = callerTag();
		Log.e("punchbox", tag + " | " + msg);
		writeToFile("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (!LOG_ENABLED) {
			return;
		}
		String fullMsg = formatMessage(tag, msg);
		Log.e("punchbox", fullMsg, tr);
		writeToFile("E", tag, fullMsg, tr);
	}

	public static void e(String msg, Throwable tr) {
		if (!LOG_ENABLED) {
			return;
		}
		String tag = callerTag();
		Log.e("punchbox", tag + " | " + msg, tr);
		writeToFile("E", tag, msg, tr);
	}

	private static void writeToFile(String levelStr, String tag, String msg,
									Throwable tr) {

	}

	/** 开启日志文件，只执行一次 */
	public static synchronized void init() {
		// A failed attempt leaves fileLogReady false, so a later call tries again.
		if (fileLogReady) {
			return;
		}

		try {

				File f = Environment.getExternalStorageDirectory().getAbsoluteFile();
				if (f != null) {
					f = new File(f, "punchbox.log");
					f.createNewFile();
					Log.d("punchbox", className + " : Log to file : " + f);
					// Closes any stream left from an earlier open before replacing it.
					if (logStream != null)
						logStream.close();
					// Opened for appending with autoflush on, so existing log text is kept.
					logStream = new PrintStream(new FileOutputStream(f, true),
							true);
					fileLogReady = true;
				}

		} catch (Exception t) {
			Log.e("punchbox", "init log stream failed", t);
		}
	}

	/**
	 * Closes the static stream shared by all callers, and runs only if a PBLog instance was
	 * created and then collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (logStream != null)
			logStream.close();
	}

	/**
	 * For tag "Net", thread "main" and message "ok" this yields "Net: [main]  : ok", with two
	 * spaces before the colon.
	 */
	private static String formatMessage(String tag, String msg) {
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append(": [").append(Thread.currentThread().getName())
				.append("] ");
		return sb.append(" : ").append(msg).toString();
	}

	private static String callerTag() {
		String threadName = Thread.currentThread().getName();

		// Index 4 picks a frame at a fixed depth past the stack query, callerTag and the public
		// PBLog method, so any extra call layer between them would shift it to a different frame.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String className = caller.getClassName();
		String methodName = caller.getMethodName();
		int line = caller.getLineNumber();

		//format the class name
		int i = className.lastIndexOf(".");
		// Keeps the simple name, so "com.ralnevio.response.TaskInfo" becomes "TaskInfo"; a name
		// with no dot stays whole because lastIndexOf gives -1.
		className = className.substring(i + 1, className.length());
		return String.format(Locale.getDefault(), "%s [%s] [%s %d]",
				className, threadName, methodName, line);
	}
}
