// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base):
// the stand-in client never fails, so this only carries an error code without a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }

    public int getErrorCode() {
        return errorCode;
    }
}
