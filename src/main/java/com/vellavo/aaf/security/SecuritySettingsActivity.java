/*
 * onCreate checks the radio button for the stored protection type and restores a PIN chosen before
 * recreation. A PIN arrives from PINSettingsActivity through onActivityResult and stays only in
 * this activity until OK is pressed. onOkButtonClick validates the input for the chosen type,
 * passes it to SecurityHandler, logs the type and finishes with RESULT_OK. The back arrow leaves
 * without saving.
 */
package com.vellavo.aaf.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavo.aaf.R;
import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.application.AAFActivity;

/**
 * Chooses no protection, a PIN (typed in PINSettingsActivity) or a password, with a forgot-password
 * question and answer. Not a SecuredActivity: the sign-in screens open it after a forgotten password.
 */
public class SecuritySettingsActivity extends AAFActivity {
	/**
	 * Identifies the PIN screen's answer in onActivityResult.
	 */
	private static final int PIN_SETTINGS_REQUEST_CODE = 11604;
	private static final String PIN_BUNDLE_KEY = "pin";

	/**
	 * The PIN chosen during this visit; null until PINSettingsActivity returns one, and saved
	 * across recreation under PIN_BUNDLE_KEY.
	 */
	private String pin;

	private RadioGroup protectionTypeRadioGroup;
	private TextView pinTextView;
	private EditText passwordEditText;
	private EditText forgotPasswordQuestionEditText;
	private EditText forgotPasswordAnswerEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here because getContentViewResourceId keeps its default of 0, so
		// AAFActivity found no drawer.
		setContentView(R.layout.activity_security_settings);

		// Here the home button goes back instead of opening a drawer; see onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.securitySettingsActivity_actionBar_title);

		protectionTypeRadioGroup = (RadioGroup) findViewById(R.id.securitySettingsActivity_protectionTypeRadioGroup);
		pinTextView = (TextView) findViewById(R.id.securitySettingsActivity_pinTextView);
		passwordEditText = (EditText) findViewById(R.id.securitySettingsActivity_passwordEditText);
		forgotPasswordQuestionEditText = (EditText) findViewById(R.id.securitySettingsActivity_forgotPasswordQuestionEditText);
		forgotPasswordAnswerEditText = (EditText) findViewById(R.id.securitySettingsActivity_forgotPasswordAnswerEditText);

		// Any type other than PIN or password, including unknown values, checks the no-protection
		// button.
		int protectionType = beanRepository.getBean(SecurityHandler.class).getProtectionType();
		if (protectionType == SecurityHandler.PIN_NUMBER_PROTECTION) {
			protectionTypeRadioGroup.check(R.id.securitySettingsActivity_pinRadioButton);
		} else if (protectionType == SecurityHandler.PASSWORD_PROTECTION) {
			protectionTypeRadioGroup.check(R.id.securitySettingsActivity_passwordRadioButton);
		} else {
			protectionTypeRadioGroup.check(R.id.securitySettingsActivity_noProtectionRadioButton);
		}

		if (savedInstanceState != null) {
			// Restores a PIN that was picked before the activity was recreated.
			pin = savedInstanceState.getString(PIN_BUNDLE_KEY);
		}
		refreshPinDisplay();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PIN_BUNDLE_KEY, pin);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the earlier PIN in place.
		if (requestCode == PIN_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			pin = data.getStringExtra(PINSettingsActivity.PASSWORD_KEY);
			// Receiving a PIN also checks the PIN button, so OK will use it.
			protectionTypeRadioGroup.check(R.id.securitySettingsActivity_pinRadioButton);
			refreshPinDisplay();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Leaves without saving and without setting a result.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onSetPinButtonClick(View view) {
		Intent intent = new Intent(this, PINSettingsActivity.class);
		// Passes an action bar title resource id for the PIN screen.
		intent.putExtra(PINSettingsActivity.ACTION_BAR_TITLE_RESOURCE_ID_KEY, R.string.securitySettingsActivity_pinSettings_actionBar_title);
		startActivityForResult(intent, PIN_SETTINGS_REQUEST_CODE);
	}

	public void onOkButtonClick(View view) {
		int checkedId = protectionTypeRadioGroup.getCheckedRadioButtonId();
		// Starts as no protection with a null password, which is what gets stored when neither PIN
		// nor password is checked.
		int protectionType = SecurityHandler.NO_PROTECTION;
		String password = null;
		// The question and answer are trimmed, so input made only of spaces counts as empty; the
		// password is not trimmed.
		String question = forgotPasswordQuestionEditText.getText().toString().trim();
		String answer = forgotPasswordAnswerEditText.getText().toString().trim();

		if (checkedId == R.id.securitySettingsActivity_pinRadioButton) {
			protectionType = SecurityHandler.PIN_NUMBER_PROTECTION;
			password = pin;
			// The PIN must be exactly PIN_LENGTH digits: if PIN_LENGTH were 4, "1234" would pass
			// while "123" and "12a4" would fail.
			if (password == null || !password.matches("[0-9]{" + SecurityHandler.PIN_LENGTH + "}")) {
				Toast.makeText(this, getString(R.string.securitySettingsActivity_errorWrongPin, SecurityHandler.PIN_LENGTH), Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (checkedId == R.id.securitySettingsActivity_passwordRadioButton) {
			protectionType = SecurityHandler.PASSWORD_PROTECTION;
			password = passwordEditText.getText().toString();
			// Only an empty password is refused; a password of spaces alone is accepted.
			if (password.isEmpty()) {
				Toast.makeText(this, R.string.securitySettingsActivity_errorEmptyPassword, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The question and answer are required only when some protection is chosen.
		if (protectionType != SecurityHandler.NO_PROTECTION && (question.isEmpty() || answer.isEmpty())) {
			Toast.makeText(this, R.string.securitySettingsActivity_errorEmptyForgotPassword, Toast.LENGTH_SHORT).show();
			return;
		}

		logger.logMethodInvocation(getClass(), "onOkButtonClick", Integer.toString(protectionType));
		// With NO_PROTECTION the handler removes the stored password, question and answer.
		beanRepository.getBean(SecurityHandler.class).setProtection(protectionType, password, question, answer);
		// The analytics event carries the numeric type and is logged after the handler call.
		firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.SET_SECURITY, FirebaseAnalyticsHandler.Param.TYPE, Integer.toString(protectionType));

		setResult(RESULT_OK);
		finish();
	}

	private void refreshPinDisplay() {
		// Shows only whether a PIN has been chosen, never its digits.
		pinTextView.setText(pin == null || pin.isEmpty() ? R.string.securitySettingsActivity_noPinChosen : R.string.securitySettingsActivity_pinChosen);
	}
}
