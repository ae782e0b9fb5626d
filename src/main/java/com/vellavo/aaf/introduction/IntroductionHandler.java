/*
 * Decides whether the introduction screen must be shown by comparing a version number stored in
 * private shared preferences with getVersion, and starts the activity for result when the stored
 * one is lower. introductionSeen writes the current version, so the screen shows once per version;
 * subclasses can override the version, the activity class and the preferences name.
 */
package com.vellavo.aaf.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.util.Logger;

public class IntroductionHandler {
	
	public static final int INTRODUCTION_REQUEST_CODE = 0x2D51;
	
	private static final String LAST_SEEN_INTRODUCTION_VERSION = "lastSeenIntroductionVersion";
	
	private AAFApplication application;
	private Logger logger;
	
	public IntroductionHandler(AAFApplication application) {
		this.application = application;
		this.logger = application.getBeanRepository().getBean(Logger.class);
	}
	
	public boolean handleIntroduction(Activity activity) {
		logger.logMethodInvocation(getClass(), "handleIntroduction");
		boolean result = false;
		// Nothing stored reads as -1, so with the default version 0 a first run starts the
		// introduction, and once introductionSeen stores 0, later runs return false.
		if (getLastSeenIntroductionVersion() < getVersion()) {
			Intent intent = new Intent();
			intent.setClass(activity, getIntroductionActivityClass());
			// The caller's onActivityResult can match INTRODUCTION_REQUEST_CODE to learn the
			// outcome.
			activity.startActivityForResult(intent, INTRODUCTION_REQUEST_CODE);
			result = true;
		}
		return result;
	}
	
	public void introductionSeen() {
		setLastSeenIntroductionVersion();
	}
	
	public int getLastSeenIntroductionVersion() {
		SharedPreferences preferences = application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
		return preferences.getInt(LAST_SEEN_INTRODUCTION_VERSION, -1);
	}

	private void setLastSeenIntroductionVersion() {
		SharedPreferences preferences = application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
		preferences.edit().putInt(LAST_SEEN_INTRODUCTION_VERSION, getVersion()).commit();
	}
	
	public int getVersion() {
		return 0;
	}
	
	public Class<? extends IntroductionActivity> getIntroductionActivityClass() {
		return IntroductionActivity.class;
	}
	
	protected String getSharedPreferencesName() {
		return "introduction.sp";
	}
}
