/*
 * Shows a sign-in screen that unlocks the application when the typed text matches the password
 * held by SecurityHandler, and offers a way back in through a security question. The text is
 * checked on every keystroke, on the keyboard's Done action and on the sign-in button, all through
 * checkPassword, which finishes this activity on a match. A correct answer in
 * ForgotPasswordDialogFragment opens SecuritySettingsActivity for a result, and a RESULT_OK from
 * it also finishes this screen. Back never finishes this screen itself; it calls
 * application.finishApplication instead.
 */
package com.vellavo.aaf.security;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.application.AAFDialogFragment;

public class PasswordSignInActivity extends AAFActivity
{
	@SuppressLint("ValidFragment")
	public static class ForgotPasswordDialogFragment extends AAFDialogFragment
	{
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			final View view = View.inflate(getActivity(), R.layout.dialog_forgot_password, null);
			((TextView) view.findViewById(R.id.forgotPasswordDialog_questionTextView)).setText(beanRepository.getBean(SecurityHandler.class).getForgotPasswordQuestion());

			builder.setView(view).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int id)
				{
					// Casting getActivity() requires this fragment to be shown by
					// PasswordSignInActivity; any other host throws ClassCastException here.
					final TextView answerEditText = (TextView) view.findViewById(R.id.forgotPasswordDialog_answerEditText);
					((PasswordSignInActivity) getActivity()).inputMethodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(),
						0);

					// The answer is trimmed and compared ignoring case, so " Blue " matches a
					// stored "blue"; with no stored answer equalsIgnoreCase(null) is false and the
					// error toast shows.
					if (answerEditText.getText().toString().trim().equalsIgnoreCase(beanRepository.getBean(SecurityHandler.class).getForgotPasswordAnswer()))
					{
						((PasswordSignInActivity) getActivity()).changePassword();
					}
					else
					{
						Toast.makeText(getActivity(), R.string.forgotPasswordDialog_errorWrongForgotPasswordAnswer, Toast.LENGTH_LONG).show();
					}
				}
			});

			return builder.create();
		}
	}

	/**
	 * Marks the SecuritySettingsActivity launch so onActivityResult can tell its result apart;
	 * other request codes are ignored.
	 */
	private static final int CONFIGURE_PASSWORD_REQUEST_CODE = 11602;

	/**
	 * Kept in a field because checkPassword, the Done handler and the dialog fragment all hide the
	 * keyboard through it.
	 */
	private InputMethodManager inputMethodManager;

	private EditText passwordEditText;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Only a RESULT_OK from the settings screen closes sign-in; a cancelled settings screen
		// leaves this screen showing.
		if (requestCode == CONFIGURE_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK)
		{
			finish();
		}
	}

	/**
	 * No super call, so Back does not finish this screen and cannot uncover the secured activity
	 * behind it.
	 */
	@Override
	public void onBackPressed()
	{
		application.finishApplication();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_signin);

		passwordEditText = (EditText) findViewById(R.id.signInActivity_passwordEditText);

		// The title font is optional; a null asset path keeps the layout's default typeface.
		if (application.getActivitiesTitleCustomFont() != null)
		{
			final Typeface typeface = Typeface.createFromAsset(getAssets(), application.getActivitiesTitleCustomFont());
			((TextView) findViewById(R.id.signInActivity_title)).setTypeface(typeface);
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				boolean handled = false;
				// Only the Done action is consumed; others return false so default handling still
				// runs. On a match checkPassword has already finished the activity, so the toast
				// and keyboard hiding happen only on a mismatch.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					if (!checkPassword())
					{
						Toast.makeText(PasswordSignInActivity.this, R.string.signInActivity_wrongPasswordMessage, Toast.LENGTH_SHORT).show();
						inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
					}
					handled = true;
				}

				return handled;
			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(final Editable s)
			{
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			// Checking on every change signs in as soon as the text equals the password, with no
			// button press; the result is ignored so partial input shows no error.
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{
				checkPassword();
			}
		});
	}

	public void onForgotPasswordButtonClick(final View view)
	{
		new ForgotPasswordDialogFragment().show(getSupportFragmentManager(), null);
	}

	public void onSignInButtonClick(final View view)
	{
		// A mismatch only shows a toast; success is handled entirely inside checkPassword.
		if (!checkPassword())
		{
			Toast.makeText(this, R.string.signInActivity_wrongPasswordMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true and finishes the activity when SecurityHandler accepts the text, which also
	 * clears its locked flag; with no stored password getPassword returns null, the comparison
	 * fails and this returns false.
	 */
	private boolean checkPassword()
	{
		boolean ok = false;

		if (beanRepository.getBean(SecurityHandler.class).checkPassword(passwordEditText.getText().toString()))
		{
			inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
			ok = true;
			finish();
		}

		return ok;
	}

	/**
	 * Started for a result so onActivityResult can close this screen once the settings screen
	 * reports RESULT_OK.
	 */
	private void changePassword()
	{
		final Intent intent = new Intent();
		intent.setClass(this, SecuritySettingsActivity.class);
		startActivityForResult(intent, CONFIGURE_PASSWORD_REQUEST_CODE);
	}
}
