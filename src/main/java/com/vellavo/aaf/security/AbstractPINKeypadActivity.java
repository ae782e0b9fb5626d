/*
 * Base for screens that collect a numeric PIN: ten digit buttons append to the password string, a
 * delete button removes the last digit, and four digit views become visible, one per digit
 * entered. When the password reaches SecurityHandler.PIN_LENGTH, the subclass's onPasswordEntered
 * is called. Subclasses also supply the layout, which must contain every id looked up in onCreate.
 * The typed value survives recreation through the saved instance state.
 */
package com.vellavo.aaf.security;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFActivity;

public abstract class AbstractPINKeypadActivity extends AAFActivity {
	private static final String PASSWORD_BUNDLE_KEY = "password";
	
	/**
	 * Digits typed so far; null or empty means none, and it never grows past PIN_LENGTH.
	 */
	private String password;
	
	private TextView digit1;
	private TextView digit2;
	private TextView digit3;
	private TextView digit4;
	
	private View.OnClickListener numericKeypadButtonsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Each digit button's text is its value, parsed back with Integer.parseInt, so a
			// button label that is not a number throws.
			int number = Integer.parseInt(((TextView) view).getText().toString());
			
			if (password == null || password.isEmpty()) {
				password = Integer.toString(number);
			} else if (password.length() < SecurityHandler.PIN_LENGTH) {
				password += Integer.toString(number);
			}
			
			refreshPasswordDisplay();
			
			// Once the password is full, further presses leave it unchanged but still reach this
			// check, so onPasswordEntered runs again on each press.
			if (password.length() == SecurityHandler.PIN_LENGTH) {
				onPasswordEntered();
			}
		}
	};
	
	private View.OnClickListener numericKeypadDeleteButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (password != null && password.length() > 0) {
				// Removing the last character of "123" gives "12"; on null or empty the press only
				// refreshes the display.
				password = password.substring(0, password.length() - 1);
			}
			
			refreshPasswordDisplay();
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getContentViewLayoutResourceId());
		
		// Password
		password = null;
		
		digit1 = (TextView) findViewById(R.id.pinKeypadActivity_digit1);
		digit2 = (TextView) findViewById(R.id.pinKeypadActivity_digit2);
		digit3 = (TextView) findViewById(R.id.pinKeypadActivity_digit3);
		digit4 = (TextView) findViewById(R.id.pinKeypadActivity_digit4);
		
		findViewById(R.id.pinKeypadActivity_numericKeypad0Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad1Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad2Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad3Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad4Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad5Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad6Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad7Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad8Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		findViewById(R.id.pinKeypadActivity_numericKeypad9Button).setOnClickListener(numericKeypadButtonsOnClickListener);
		
		findViewById(R.id.pinKeypadActivity_numericKeypadDeleteButton).setOnClickListener(numericKeypadDeleteButtonOnClickListener);
		
		// Restored after the views are found, so the refresh below can show the restored count.
		if (savedInstanceState != null && savedInstanceState.containsKey(PASSWORD_BUNDLE_KEY)) {
			password = savedInstanceState.getString(PASSWORD_BUNDLE_KEY);
		}
		refreshPasswordDisplay();
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null password is stored as is and comes back as null, which the rest of the class
        // treats as empty.
        outState.putString(PASSWORD_BUNDLE_KEY, password);
	}
	
	public String getPassword() {
		return password;
	}
	
	public void resetPassword() {
		password = null;
		refreshPasswordDisplay();
	}
	
	/**
	 * Only lengths 0 to 4 change the views; any other length leaves them as they were, so the four
	 * views cover PIN_LENGTH only when it is at most 4.
	 */
	private void refreshPasswordDisplay() {
		if (password == null || password.length() == 0) {
			digit1.setVisibility(View.INVISIBLE);
			digit2.setVisibility(View.INVISIBLE);
			digit3.setVisibility(View.INVISIBLE);
			digit4.setVisibility(View.INVISIBLE);
		} else if (password.length() == 1) {
			digit1.setVisibility(View.VISIBLE);
			digit2.setVisibility(View.INVISIBLE);
			digit3.setVisibility(View.INVISIBLE);
			digit4.setVisibility(View.INVISIBLE);
		} else if (password.length() == 2) {
			digit1.setVisibility(View.VISIBLE);
			digit2.setVisibility(View.VISIBLE);
			digit3.setVisibility(View.INVISIBLE);
			digit4.setVisibility(View.INVISIBLE);
		} else if (password.length() == 3) {
			digit1.setVisibility(View.VISIBLE);
			digit2.setVisibility(View.VISIBLE);
			digit3.setVisibility(View.VISIBLE);
			digit4.setVisibility(View.INVISIBLE);
		} else if (password.length() == 4) {
			digit1.setVisibility(View.VISIBLE);
			digit2.setVisibility(View.VISIBLE);
			digit3.setVisibility(View.VISIBLE);
			digit4.setVisibility(View.VISIBLE);
		}
	}
	
	public abstract int getContentViewLayoutResourceId();
	
	public abstract void onPasswordEntered();
}
