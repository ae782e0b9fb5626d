/*
 * Robolectric tests of the sign-in screens that guard a protected application. lockedSignIn stores
 * a PIN or password protection with the question "Colour?" and answer "Blue", finishes the
 * application and builds AboutActivity; the application then starts the matching sign-in screen,
 * which the tests build from that intent and drive. The tests cover wrong and right PINs and
 * passwords, relocking after the application is left for fifteen seconds, the forgot-password
 * dialog leading to the settings screen, and back finishing the whole application. Each
 * lockedSignIn call sets the app and about fields that the tests read afterwards.
 */
package com.vellavo.aaf.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vellavo.aaf.R;
import com.vellavo.aaf.about.AboutActivity;
import com.vellavo.aaf.application.AAFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    /**
     * Indexed by digit, so KEYS[3] is the 3 key; only 0 to 5 are listed, and typePin throws
     * ArrayIndexOutOfBoundsException for any digit above 5.
     */
    private static final int[] KEYS = {R.id.pinKeypadActivity_numericKeypad0Button, R.id.pinKeypadActivity_numericKeypad1Button,
            R.id.pinKeypadActivity_numericKeypad2Button, R.id.pinKeypadActivity_numericKeypad3Button,
            R.id.pinKeypadActivity_numericKeypad4Button, R.id.pinKeypadActivity_numericKeypad5Button};

    private AAFApplication app;
    /**
     * Replaced on each lockedSignIn call; this is the secured screen whose pause, resume and
     * finishing the tests check.
     */
    private ActivityController<AboutActivity> about;

    /** Stores the protection, finishes the application and resumes a secured screen: returns the sign-in screen it opens. */
    private <T extends Activity> T lockedSignIn(int type, String password, Class<T> expected) {
        app = (AAFApplication) RuntimeEnvironment.getApplication();
        app.securityHandler.setProtection(type, password, "Colour?", "Blue");
        app.finishApplication();
        about = Robolectric.buildActivity(AboutActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Clearing the queue makes later getNextStartedActivity calls see only screens started
        // after this point, such as the relock on resume.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void typePin(Activity activity, String pin) {
        for (char c : pin.toCharArray()) {
            // Subtracting '0' turns the character into its digit, e.g. '4' - '0' = 4 picks the 4
            // key.
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /**
     * Returns the visibility of one PIN entry indicator, used to see whether typed digits are
     * still shown.
     */
    private static int dot(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void pinSignInUnlocksOnRightPinUntilFifteenSecondsAwayAndClearsWrongOne() {
        PINSignInActivity signIn = lockedSignIn(SecurityHandler.PIN_NUMBER_PROTECTION, "2405", PINSignInActivity.class);

        typePin(signIn, "2415");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // Right after the fourth wrong digit the entry is still shown; 100 ms of main-looper time
        // lets the delayed clear run, after which the first indicator is hidden.
        assertEquals(View.VISIBLE, dot(signIn, R.id.pinKeypadActivity_digit4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, dot(signIn, R.id.pinKeypadActivity_digit1));
        assertFalse(signIn.isFinishing());

        typePin(signIn, "2405");
        // No sign-in button is pressed: the fourth correct digit alone finishes the screen.
        assertTrue(signIn.isFinishing());
        about.pause().resume();
        // Once unlocked, a quick pause and resume of the secured screen starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        about.pause();
        // Fifteen seconds of main-looper time while paused is enough for the next resume to start
        // the PIN sign-in again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        about.resume();
        assertEquals(PINSignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordSignInUnlocksOnRightPasswordAndToastsWrongOne() {
        PasswordSignInActivity signIn = lockedSignIn(SecurityHandler.PASSWORD_PROTECTION, "s3cret", PasswordSignInActivity.class);
        EditText passwordEditText = signIn.findViewById(R.id.signInActivity_passwordEditText);

        passwordEditText.setText("s3cre");
        signIn.findViewById(R.id.signInActivity_signInButton).performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        // Appending the last character finishes the screen without a click, so the password is
        // checked as the text changes.
        passwordEditText.append("t");
        assertTrue(signIn.isFinishing());
    }

    /** Opens the forgot-password dialog, checks its question, answers and clicks its positive button. */
    private static void answer(Activity signIn, String answer) {
        signIn.findViewById(R.id.signInActivity_forgotPasswordButton).performClick();
        // Idling lets the dialog show before it is looked up as the latest dialog; the idle after
        // the click lets the positive button's handling finish.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Colour?", ((TextView) dialog.findViewById(R.id.forgotPasswordDialog_questionTextView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.forgotPasswordDialog_answerEditText)).setText(answer);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rightAnswerResetsAndFinishes(Activity signIn) {
        // "  bLUE " matches the stored "Blue", so the answer is compared ignoring case and
        // surrounding spaces.
        answer(signIn, "  bLUE ");
        Intent settings = shadowOf(signIn).getNextStartedActivityForResult().intent;
        assertEquals(SecuritySettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The sign-in screen waits for the settings result and finishes only once RESULT_OK comes
        // back, here with no data.
        assertFalse(signIn.isFinishing());
        shadowOf(signIn).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void forgotPasswordDialogChecksAnswerAndOpensSettings() {
        PINSignInActivity pinSignIn = lockedSignIn(SecurityHandler.PIN_NUMBER_PROTECTION, "2405", PINSignInActivity.class);
        answer(pinSignIn, "Red");
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // A wrong answer only toasts; no settings screen is started.
        assertNull(shadowOf(pinSignIn).getNextStartedActivityForResult());
        rightAnswerResetsAndFinishes(pinSignIn);

        // A second lockedSignIn call reuses the same application with the same question and
        // replaces app and about.
        rightAnswerResetsAndFinishes(lockedSignIn(SecurityHandler.PASSWORD_PROTECTION, "s3cret", PasswordSignInActivity.class));
    }

    @Test
    public void backOnSignInFinishesApplication() {
        PINSignInActivity pinSignIn = lockedSignIn(SecurityHandler.PIN_NUMBER_PROTECTION, "2405", PINSignInActivity.class);
        // Back on either sign-in screen finishes it together with the secured AboutActivity behind
        // it.
        pinSignIn.onBackPressed();
        assertTrue(pinSignIn.isFinishing());
        assertTrue(about.get().isFinishing());

        PasswordSignInActivity passwordSignIn = lockedSignIn(SecurityHandler.PASSWORD_PROTECTION, "s3cret", PasswordSignInActivity.class);
        passwordSignIn.onBackPressed();
        assertTrue(passwordSignIn.isFinishing());
        assertTrue(about.get().isFinishing());
    }
}
