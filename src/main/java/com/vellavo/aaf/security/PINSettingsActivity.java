/*
 * Lets the user type a new PIN and returns it through the OK menu item as the PASSWORD_KEY extra
 * of a RESULT_OK intent. The action bar title comes from an optional resource id extra, with a
 * default.
 */
package com.vellavo.aaf.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.vellavo.aaf.R;

public class PINSettingsActivity extends AbstractPINKeypadActivity {

	public static final String PASSWORD_KEY = "password";
	public static final String ACTION_BAR_TITLE_RESOURCE_ID_KEY = "action.bar.title.resource.id";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getIntent().getIntExtra(ACTION_BAR_TITLE_RESOURCE_ID_KEY, R.string.securitySettingsActivity_actionBar_title));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_pin_settings_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow behaves like back and returns no password.
			onBackPressed();
		} else if (item.getItemId() == R.id.pinSettingsActivityMenu_okMenuItem) {
			Intent resultIntent = new Intent();
			// getPassword returns whatever has been typed, which may be null or shorter than a
			// full PIN, since reaching full length does nothing here.
			resultIntent.putExtra(PASSWORD_KEY, getPassword());
			setResult(RESULT_OK, resultIntent);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public int getContentViewLayoutResourceId() {
		return R.layout.activity_pin_settings;
	}
	
	@Override
	public void onPasswordEntered() {
	}
}
