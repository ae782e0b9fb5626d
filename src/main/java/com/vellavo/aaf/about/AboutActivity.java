/*
 * Shows the about screen and handles three taps, each of which logs an analytics event through the
 * inherited firebaseAnalyticsHandler and then hands off to another app: a browser for the website
 * URL, an email app for support, or a browser for the follow-us URL.
 */
package com.vellavo.aaf.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vellavo.aaf.R;
import com.vellavo.aaf.analytics.FirebaseAnalyticsHandler;
import com.vellavo.aaf.application.AAFActivity;
import com.vellavo.aaf.security.SecuredActivity;

public class AboutActivity extends AAFActivity implements SecuredActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

    }

    public void onSiteTextViewClick(View view) {
        // The same string resource is read for logging and for the intent, so the logged URL
        // always matches the one opened.
        firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.VIEW_WEBSITE, FirebaseAnalyticsHandler.Param.URL, getString(R.string.aboutActivity_websiteUrl));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.aboutActivity_websiteUrl))));
    }

    public void onSupportTextViewClick(View view) {
        firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.CONTACT_SUPPORT);
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle that scheme,
        // normally email clients.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:support@company.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onTwitterTextViewClick(View view) {
        // Mirrors the website handler, using its own event name and URL resource.
        firebaseAnalyticsHandler.logEvent(FirebaseAnalyticsHandler.Event.FOLLOW_US, FirebaseAnalyticsHandler.Param.URL, getString(R.string.aboutActivity_twitterFollowUsUrl));
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.aboutActivity_twitterFollowUsUrl))));
    }
}
