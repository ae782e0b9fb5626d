/*
 * Writes debug-level log lines tagged with the caller's simple class name, and only while the
 * application reports that debug mode is on.
 */
package com.vellavo.aaf.util;

import android.util.Log;

import com.vellavo.aaf.application.AAFApplication;

public class Logger {
	
	private AAFApplication application;

	public Logger(AAFApplication application) {
		this.application = application;
	}
	
	public void logMethodInvocation(Class<?> callerClass, String methodName, String... methodArguments) {
		if (application.isDebugModeEnabled()) {
			StringBuilder builder = new StringBuilder("[METHOD] ");
			builder.append(methodName);
			builder.append('(');
			// Arguments are joined by commas with no spaces, so ("get", "k", "d") gives "[METHOD]
			// get(k,d)". No arguments give "get()", and a null argument prints as "null".
			for (int i = 0; i < methodArguments.length; i++) {
				builder.append(methodArguments[i]);
				if (i != methodArguments.length - 1) {
					builder.append(',');
				}
			}
			builder.append(')');
			Log.d(callerClass.getSimpleName(), builder.toString());
		}
	}
	
	public void logMessage(Class<?> callerClass, String message) {
		if (application.isDebugModeEnabled()) {
			StringBuilder builder = new StringBuilder("[MESSAGE] ");
			builder.append(message);
			Log.d(callerClass.getSimpleName(), builder.toString());
		}
	}
}
