/*
 * Shows a snackbar with an OK action on every resume of this maps screen until the user presses OK
 * once. After that a stored boolean setting suppresses it for good. The snackbar stays up
 * indefinitely and its text is recoloured white.
 */
package com.vellavo.skyevents.maps;

import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.vellavo.aaf.maps.MapsActivity;
import com.vellavo.skyevents.R;

public class SkyEventsMapsActivity extends MapsActivity {

    /**
     * The setting key is built from the class's simple name. It reads false until OK is pressed.
     */
    private static final String DISMISSED = SkyEventsMapsActivity.class.getSimpleName() + ".dismissed";

    @Override
    protected void onResume() {
        super.onResume();

        if (!settingsHandler.getBooleanSetting(DISMISSED)) {
            displaySnackbarNow(R.string.skyEventsMapsActivity_toast, Snackbar.LENGTH_INDEFINITE, android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsHandler.setBooleanSetting(DISMISSED, true);
                }
            });

            // This reads displayedSnackBar right after displaySnackbarNow has shown it, and finds
            // the text view by the support library's snackbar_text id.
            Snackbar.SnackbarLayout sbView = (Snackbar.SnackbarLayout)displayedSnackBar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(SkyEventsMapsActivity.this, R.color.white));
        }
    }
}
