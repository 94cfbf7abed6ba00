package com.landaria.utils;

import android.content.Context;
import android.util.Log;
import android.util.MalformedJsonException;
import android.widget.Toast;

import com.android.volley.Request;

/**
 * Debug helpers, all gated on isDebuggable. Since that method returns false, toasts, logs and
 * stack prints are no-ops.
 */
public class UDebug {
    private static final String TAG = UString.makeTag(UDebug.class);

    private static final boolean USE_TEST_PAYMENTS = true;

    /**
     * Crash the app on purpose.
     *
     * @param aMessage
     * : Error message to use in the crash report.
     */
    public static final void forceCrash(final String aMessage) {
        throw new IllegalArgumentException(aMessage);
    }

	/**
	 * @return Stack trace as string
	 */
	public static String getStackTrace() {
		// A new Exception is used only to capture the current call stack; it is never thrown.
		return Log.getStackTraceString(new Exception());
	}

	/**
	 * Print the stacktrace if running a debuggable build.
	 */
	public static void printStackTrace() {
		if (isDebuggable()) {
			System.out.println(Log.getStackTraceString(new Exception()));
		}
	}

	public static void printExceptionStackTrace(Throwable e) {
		if (e == null || !UDebug.isDebuggable()) return;
		System.out.println("============= STACK TRACE (start)");
		e.printStackTrace();
		System.out.println("============= STACK TRACE (end)");
	}

	/**
	 * Toast a short lived message if running a debuggable build.
	 *
	 * @param ctx
	 *            Context
	 * @param text
	 *            Message for the toast
	 */
	public static void toastShort(final Context ctx, final CharSequence text) {
		if (isDebuggable()) {
			Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toast a long lived message if running a debuggable build.
	 *
	 * @param ctx
	 *            Context
	 * @param text
	 *            Message for the toast
	 */
	public static void toastLong(final Context ctx, final CharSequence text) {
		if (isDebuggable()) {
			Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Print a message to the logcat whe running a debug build.
	 *
	 * @param message
	 *            Some String
	 */
	public static void log(final CharSequence message) {
		if (isDebuggable()) {
			Log.d("System.out", "=== " + message);
		}
	}

	public static void oups(CharSequence message) {
		if (isDebuggable()) {
			System.out.println("=== OUPS :: " + message);
		}
	}

	/**
	 * Get a String of the used memory (heap) of the app.
	 *
	 * @return String with used memory info.
	 */
	public static String getUsedMemorySize() {
		String message = "N/A";

		try {
			// get current runtime
			final Runtime runtime = Runtime.getRuntime();

			// calc memory stats
			long freeMemory = runtime.freeMemory();
			long totalMemory = runtime.totalMemory();
			long usedMemory = totalMemory - freeMemory;

			// fancy output
			message = "Total: " + totalMemory / 1048576f + " MB\n" + "Free:  " + freeMemory / 1048576f + " MB\n" + "Used:  "
					+ usedMemory / 1048576f + " MB";
		} catch (Exception e) {
			e.printStackTrace();
			UDebug.printExceptionStackTrace(e);
		}

		// send the result back
		return message;
	}

    /**
     * Both branches return the same constant, so the result does not depend on build type.
     */
    public static boolean useTestPayments() {
        if (isDebuggable()) {
            return USE_TEST_PAYMENTS;
        } else {
            return USE_TEST_PAYMENTS;
        }
    }

    /*
	 * Logs a Volley WS request
	 *  
	 */
    public static <T> void logWsRequest(Request<T> request) {
        StringBuilder builder = new StringBuilder();

        builder.append("=================================================== WS start =================================================");
        builder.append('\n');
        builder.append(wsMethodI2S(request.getMethod()));
        builder.append(' ');
        builder.append(request.getUrl());
        builder.append('\n');
        try {
            final byte[] body = request.getBody();
            if (body != null) {
                builder.append(new String(body, "UTF-8"));
                builder.append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stack trace of the caller is appended to show where the request was issued.
        builder.append(Log.getStackTraceString(new Exception()));
        builder.append('\n');
        builder.append("=================================================== WS end ===================================================");
        builder.append('\n');

        // Like the other helpers, this logs only in a debuggable build: the body may hold
        // credentials.
        if (isDebuggable()) {
            Log.d("bipfun.WS", builder.toString());
        }
    }

    private static String wsMethodI2S(int method) {
        switch (method) {
            case Request.Method.GET: { return "GET"; }
            case Request.Method.POST: { return "POST"; }
            case Request.Method.PUT: { return "PUT"; }
            case Request.Method.DELETE: { return "DELETE"; }
            case Request.Method.HEAD: { return "HEAD"; }
            case Request.Method.OPTIONS: { return "OPTIONS"; }
            // Request methods outside the six listed here, such as PATCH, are shown as UNKNOWN.
            default: {
                return "UNKNOWN";
            }
        }
    }

    /**
	 * @return true if debug output is enabled.
	 */
	public static boolean isDebuggable() {
		return false;
	}

	public static boolean isDebuggableNotChangeable() {
    return false;
	}

	/*
	 * Generates a MalformedJsonException exception for debug purpose
	 */
	public static void generateException(String message) throws MalformedJsonException {
		throw new MalformedJsonException(message);
	}
}
