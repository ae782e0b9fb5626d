// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): each event and its params go to
// android.util.Log under the tag "FirebaseAnalytics" instead of Firebase.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder builder = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", builder.toString());
    }
}
