/*
 * Reads and writes string and boolean settings in one private shared-preferences file, and logs
 * each call through the Logger taken from the application's bean repository. Each getter and
 * setter reopens the file by the name from getSharedPreferencesName, so a subclass that overrides
 * that name moves every setting to another file.
 */
package com.vellavo.aaf.settings;

import android.content.Context;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.util.Logger;

public class SettingsHandler {
	
	protected AAFApplication application;
	protected Logger logger;
	
	public SettingsHandler(AAFApplication application) {
		this.application = application;
		// The bean repository must already hold a Logger when this constructor runs, because every
		// method below calls it.
		this.logger = application.getBeanRepository().getBean(Logger.class);
	}
	
	public String getStringSetting(String key) {
		logger.logMethodInvocation(getClass(), "getStringSetting", key);
		// With a null default, an absent key yields null. This overload and the one it delegates
		// to both log, so one call writes two log lines.
		return getStringSetting(key, null);
	}

	public String getStringSetting(String key, String defaultValue) {
		logger.logMethodInvocation(getClass(), "getStringSetting", key, defaultValue);
		return application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public void setStringSetting(String key, String value) {
		logger.logMethodInvocation(getClass(), "setStringSetting", key, value);
		// commit writes synchronously before it returns, so a read right after this call sees the
		// new value.
		application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	public boolean getBooleanSetting(String key) {
		logger.logMethodInvocation(getClass(), "getBooleanSetting", key);
		// A key that was never written reads as false.
		return getBooleanSetting(key, false);
	}

	public boolean getBooleanSetting(String key, boolean defaultValue) {
		logger.logMethodInvocation(getClass(), "getBooleanSetting", key, Boolean.toString(defaultValue));
		return application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	public void setBooleanSetting(String key, boolean value) {
		logger.logMethodInvocation(getClass(), "setBooleanSetting", key, Boolean.toString(value));
		application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	protected String getSharedPreferencesName() {
		return "settings.sp";
	}
}
