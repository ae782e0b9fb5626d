/*
 * Decides when secured activities need a sign-in and keeps the protection settings in
 * SharedPreferences. The password is stored as the protection type digit, a colon, then the
 * secret, and getPassword and getProtectionType both parse that string, also accepting a bare
 * four-digit value as a PIN. Lifecycle calls drive the lock: onActivityPaused records which
 * activity paused and when, and onActivityResumed launches PasswordSignInActivity or
 * PINSignInActivity when needed. The in-memory locked flag starts true, is cleared by
 * checkPassword, setProtection and resetProtection, and is set again by onApplicationFinished.
 */
package com.vellavo.aaf.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.vellavo.aaf.application.AAFApplication;
import com.vellavo.aaf.util.Logger;

/**
 * The unique purpose of this class is to provide a unique entry point for all security-related matters.
 */
public class SecurityHandler
{
	/**
	 * Protection type codes; the stored format keeps the type as one leading digit, so these must
	 * stay within 0 to 9.
	 */
	public static final int NO_PROTECTION = 0;
	public static final int PASSWORD_PROTECTION = 1;
	/**
	 * Grace period: resuming the same secured activity within 15 seconds of its pause does not ask
	 * for the password again.
	 */
	private static final int PASSWORD_EXPIRATION_IN_MILLIS = 15000;
	public static final int PIN_LENGTH = 4;
	public static final int PIN_NUMBER_PROTECTION = 2;

	private AAFApplication application;

	/**
	 * Class and elapsedRealtime timestamp of the last pause, read by onActivityResumed to decide
	 * whether the grace period has run out.
	 */
	private Class<? extends Activity> lastPausedActivity = null;
	private long lastPausedActivityTimestamp = 0;
	/**
	 * Starts true so the first resume of a secured activity after construction always asks for the
	 * password.
	 */
	private boolean locked = true;
	private Logger logger;

	public SecurityHandler(final AAFApplication application)
	{
		this.application = application;
		// The Logger comes from the application's bean repository, which must already hold one
		// when this handler is built.
		this.logger = application.getBeanRepository().getBean(Logger.class);
	}

	public boolean checkPassword(final String password)
	{
		boolean result = false;
		// A null argument throws NullPointerException; when no valid password is stored
		// getPassword returns null and every input fails.
		if (password.equals(getPassword()))
		{
			// Unlocking is in memory only; nothing is written to preferences.
			locked = false;
			result = true;
		}
		return result;
	}

	public String getForgotPasswordAnswer()
	{
		logger.logMethodInvocation(getClass(), "getForgotPasswordAnswer");
		return application.getSharedPreferences(getSharedPreferencesName(),
			Context.MODE_PRIVATE).getString(getForgotPasswordAnswerKey(), null);
	}

	public String getForgotPasswordQuestion()
	{
		logger.logMethodInvocation(getClass(), "getForgotPasswordQuestion");
		return application.getSharedPreferences(getSharedPreferencesName(),
			Context.MODE_PRIVATE).getString(getForgotPasswordQuestionKey(), null);
	}

	public String getPassword()
	{
		logger.logMethodInvocation(getClass(), "getPassword");
		String password = null;
		try
		{
			password = application.getSharedPreferences(getSharedPreferencesName(),
				Context.MODE_PRIVATE).getString(getPasswordKey(), null);
			logger.logMessage(getClass(), "getPassword: Stored password is set: " + (password != null));
			if (password != null && !password.isEmpty())
			{
				// A one-character value makes charAt(1) throw, which the catch below turns into
				// null. For the new format, a stored "2:1234" yields "1234".
				if ((password.charAt(1) == ':'))
				{
					logger.logMessage(getClass(), "getPassword: New password format.");
					password = password.substring(2);
				}
				else if (password.length() == 4 && Integer.valueOf(password) >= 0
					&& Integer.valueOf(password) < Math.pow(10, 4))
				{
					// Reached for a bare four-digit value such as "0427", returned unchanged; a
					// non-numeric four-character value throws NumberFormatException and ends in
					// the catch.
					logger.logMessage(getClass(), "getPassword: Old password format.");
				}
				else
				{
					// Anything else, such as "-123" or "12345", is treated as no password.
					logger.logMessage(getClass(), "getPassword: WTF? Will return: " + null);
					password = null;
				}
			}
			else
			{
				logger.logMessage(getClass(), "getPassword: No password set. Will return: " + null);
				password = null;
			}
		}
		catch (Exception e)
		{
			logger.logMessage(getClass(), "getPassword: Exception. Will return: " + null);
			password = null;
		}
		return password;
	}

	protected String getForgotPasswordAnswerKey()
	{
		return SecurityHandler.class.getName() + ".forgotPasswordAnswer";
	}

	protected String getForgotPasswordQuestionKey()
	{
		return SecurityHandler.class.getName() + ".forgotPasswordQuestion";
	}

	public int getProtectionType()
	{
		logger.logMethodInvocation(getClass(), "getProtectionType");
		int toReturn = NO_PROTECTION;
		try
		{
			String password = application.getSharedPreferences(getSharedPreferencesName(),
				Context.MODE_PRIVATE).getString(getPasswordKey(), null);
			logger.logMessage(getClass(), "getProtectionType: Stored password is set: " + (password != null));
			if (password != null && !password.isEmpty())
			{
				// Character.getNumericValue reads the leading type digit, so "1:secret" gives
				// PASSWORD_PROTECTION.
				if ((password.charAt(1) == ':'))
				{
					logger.logMessage(getClass(), "getProtectionType: New password format. Will return: " + Character.getNumericValue(password.charAt(0)));
					toReturn = Character.getNumericValue(password.charAt(0));
				}
				else if (password.length() == 4 && Integer.valueOf(password) >= 0
					&& Integer.valueOf(password) < Math.pow(10, 4))
				{
					// A legacy value with no prefix, e.g. "0427", counts as a PIN.
					logger.logMessage(getClass(), "getProtectionType: Old password format. Will return: " + PIN_NUMBER_PROTECTION);
					toReturn = PIN_NUMBER_PROTECTION;
				}
				else
				{
					logger.logMessage(getClass(), "getProtectionType: WTF? Will return: " + NO_PROTECTION);
				}
			}
			else
			{
				logger.logMessage(getClass(), "getProtectionType: No password set. Will return: " + NO_PROTECTION);
			}
		}
		catch (Exception e)
		{
			// Any parse failure, including a NumberFormatException from a non-numeric
			// four-character value, falls back to NO_PROTECTION.
			logger.logMessage(getClass(), "getProtectionType: Exception. Will return: " + NO_PROTECTION);
		}
		return toReturn;
	}

	public void onActivityPaused(final Activity activity)
	{
		logger.logMethodInvocation(getClass(), "onActivityPaused", activity.getClass().getSimpleName());
		lastPausedActivity = activity.getClass();
		// elapsedRealtime is used rather than wall-clock time, so changing the device clock does
		// not shorten or stretch the grace period.
		lastPausedActivityTimestamp = SystemClock.elapsedRealtime();
	}

	public void onActivityResumed(final Activity activity)
	{
		logger.logMethodInvocation(getClass(), "onActivityResumed", activity.getClass().getSimpleName());
		final int protectionType = getProtectionType();
		// && binds tighter than ||, so sign-in opens when protection is on, the activity
		// implements SecuredActivity, and the handler is locked, nothing has paused yet, or this
		// same class paused at least 15 s ago. Example: paused at 100000 ms, resumed at 116000 ms;
		// 116000 >= 115000, so sign-in appears. Resuming a different activity while unlocked never
		// triggers it.
		if (protectionType != NO_PROTECTION && activity instanceof SecuredActivity && (locked || lastPausedActivity == null
			|| activity.getClass().equals(lastPausedActivity)
			&& SystemClock.elapsedRealtime() >= lastPausedActivityTimestamp + PASSWORD_EXPIRATION_IN_MILLIS))
		{
			logger.logMessage(getClass(), "Password required to unlock the application");
			final Intent intent = new Intent();
			// Any type other than PASSWORD_PROTECTION, including an unexpected value parsed from
			// storage, opens the PIN screen.
			intent.setClass(activity, protectionType == PASSWORD_PROTECTION ? PasswordSignInActivity.class
				: PINSignInActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application
			// context rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			application.startActivity(intent);
		}
	}

	public void onApplicationFinished()
	{
		// Forces the next secured resume to prompt, regardless of the grace period.
		locked = true;
	}

	public void resetProtection()
	{
		logger.logMethodInvocation(getClass(), "resetProtection");
		// The three removals are separate synchronous commits; once the password key is gone
		// getProtectionType reports NO_PROTECTION.
		application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().remove(getPasswordKey()).commit();
		application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().remove(getForgotPasswordQuestionKey()).commit();
		application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE).edit().remove(getForgotPasswordAnswerKey()).commit();
		locked = false;
	}

	public void setProtection(final int protectionType, final String password, final String forgotPasswordQuestion,
		final String forgotPasswordAnswer)
	{
		// The password and answer are logged as "***", unlike the question.
		logger.logMethodInvocation(getClass(), "setProtection", Integer.toString(protectionType), "***", forgotPasswordQuestion, "***");
		// NO_PROTECTION ignores the other arguments and clears everything stored.
		if (protectionType == NO_PROTECTION)
		{
			resetProtection();
		}
		else
		{
			// Stored as "type:password", e.g. type 2 with "1234" becomes "2:1234"; getPassword
			// strips the first two characters off again.
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
				.edit().putString(getPasswordKey(), protectionType + ":" + password).commit();
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
				.edit().putString(getForgotPasswordQuestionKey(), forgotPasswordQuestion).commit();
			application.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
				.edit().putString(getForgotPasswordAnswerKey(), forgotPasswordAnswer).commit();
		}
		// Whoever just set or cleared protection is treated as signed in.
		locked = false;
	}

	/**
	 * Keys are built from SecurityHandler.class rather than getClass(), so a subclass shares the
	 * same keys unless it overrides these methods.
	 */
	protected String getPasswordKey()
	{
		return SecurityHandler.class.getName() + ".password";
	}

	protected String getSharedPreferencesName()
	{
		return "security.sp";
	}
}
