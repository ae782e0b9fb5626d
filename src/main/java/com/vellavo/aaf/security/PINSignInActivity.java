/*
 * Blocks entry behind the PIN: when a full PIN is typed, it is checked against SecurityHandler,
 * and the screen finishes on a match or clears after a wrong-PIN toast. Back ends the whole
 * application instead of returning. A forgot-password dialog asks the stored security question; a
 * matching answer opens SecuritySettingsActivity, and a RESULT_OK from it finishes this screen
 * too.
 */
package com.vellavo.aaf.security;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFDialogFragment;

public class PINSignInActivity extends AbstractPINKeypadActivity {

    private static final int CONFIGURE_PASSWORD_REQUEST_CODE = 11603;

    private Handler uiThreadHandler;

	private InputMethodManager inputMethodManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (application.getActivitiesTitleCustomFont() != null) {
			Typeface typeface = Typeface.createFromAsset(getAssets(), application.getActivitiesTitleCustomFont());
			((TextView) findViewById(R.id.signInActivity_title)).setTypeface(typeface);
		}
		
		// Created on the main thread in onCreate, so posted runnables run there and may touch
		// views.
		uiThreadHandler = new Handler();
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request, or a cancelled settings screen, leaves the user here to sign in.
		if (requestCode == CONFIGURE_PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		application.finishApplication();
	}

    public void onForgotPasswordButtonClick(View view) {
        ForgotPasswordDialogFragment fragment = new ForgotPasswordDialogFragment();
        fragment.show(getSupportFragmentManager(), null);
    }
	
	@Override
	public int getContentViewLayoutResourceId() {
		return R.layout.activity_pin_signin;
	}
	
	@Override
	public void onPasswordEntered() {
		// A null password counts as wrong without asking SecurityHandler.
		if (getPassword() != null && beanRepository.getBean(SecurityHandler.class).checkPassword(getPassword())) {
			finish();
		} else {
			Toast.makeText(this, R.string.signInActivity_wrongPasswordMessage, Toast.LENGTH_SHORT).show();
			// The digit views were already refreshed before this call, so the 100 ms delay leaves
			// the full row of digits visible briefly before resetPassword clears it.
			uiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resetPassword();
				}
			}, 100);
		}
	}
	
	/**
	 * Started for result, so onActivityResult can finish sign-in once that screen returns
	 * RESULT_OK.
	 */
	private void changePassword() {
		Intent intent = new Intent();
		intent.setClass(this, SecuritySettingsActivity.class);
		startActivityForResult(intent, CONFIGURE_PASSWORD_REQUEST_CODE);
	}

    /**
     * Must be shown from PINSignInActivity, because the answer handler casts getActivity to it to
     * reach its input manager and changePassword.
     */
    @SuppressLint("ValidFragment")
	public static class ForgotPasswordDialogFragment extends AAFDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View view = View.inflate(getActivity(), R.layout.dialog_forgot_password, null);
            ((TextView) view.findViewById(R.id.forgotPasswordDialog_questionTextView)).setText(beanRepository.getBean(SecurityHandler.class).getForgotPasswordQuestion());

            builder.setView(view).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    TextView answerEditText = (TextView) view.findViewById(R.id.forgotPasswordDialog_answerEditText);
                    ((PINSignInActivity) getActivity()).inputMethodManager.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);
                    String enteredAnswer = answerEditText.getText().toString().trim();
                    // The answer is trimmed and compared ignoring case, so " Blue " matches
                    // "blue"; a null stored answer never matches.
                    if (enteredAnswer.equalsIgnoreCase(beanRepository.getBean(SecurityHandler.class).getForgotPasswordAnswer())) {
                        ((PINSignInActivity) getActivity()).changePassword();
                    } else {
                        Toast.makeText(getActivity(), R.string.forgotPasswordDialog_errorWrongForgotPasswordAnswer, Toast.LENGTH_LONG).show();
                    }
                }
            });

            return builder.create();
        }
    }
}
