/*
 * Robolectric tests that drive the security settings screen as a user would. They choose a
 * protection type, enter a PIN through the PIN settings screen or type a password, fill in the
 * forgot-password question and answer, and press OK. Each test then reads back what the
 * application's SecurityHandler stored and whether the screen finished with RESULT_OK. The PIN
 * path needs its steps in order: click set-PIN, build the PIN screen from the intent it started,
 * then hand that screen's result back to the settings screen before OK is pressed.
 */
package com.vellavo.aaf.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.vellavo.aaf.R;
import com.vellavo.aaf.application.AAFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecuritySettingsActivityTest {
    /**
     * Read when JUnit creates the instance for each test, so it is the handler of the application
     * Robolectric built for that test; stored values do not carry over between tests.
     */
    private final SecurityHandler handler = ((AAFApplication) RuntimeEnvironment.getApplication()).securityHandler;

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Pressing OK runs the checks and, when they pass, stores the protection and finishes the
     * screen; every assertion on the handler here follows such a press.
     */
    private static void ok(Activity activity) {
        activity.findViewById(R.id.securitySettingsActivity_okButton).performClick();
    }

    @Test
    public void savesPinTypedInPinSettingsWithQuestionAndAnswer() {
        SecuritySettingsActivity settings = Robolectric.setupActivity(SecuritySettingsActivity.class);
        settings.findViewById(R.id.securitySettingsActivity_setPinButton).performClick();
        // Robolectric does not launch the started activity, so the intent is taken from the shadow
        // to build the PIN screen by hand and later to return its result.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;

        PINSettingsActivity pinSettings = Robolectric.buildActivity(PINSettingsActivity.class, started).setup().get();
        assertEquals("New PIN", pinSettings.getSupportActionBar().getTitle().toString());
        // Keys typed are 2, 0, 7, delete, 5, 9; the delete removes the 7, so the entry goes 2, 20,
        // 207, 20, 205, 2059, the value asserted below.
        for (int id : new int[] {R.id.pinKeypadActivity_numericKeypad2Button, R.id.pinKeypadActivity_numericKeypad0Button,
                R.id.pinKeypadActivity_numericKeypad7Button, R.id.pinKeypadActivity_numericKeypadDeleteButton,
                R.id.pinKeypadActivity_numericKeypad5Button, R.id.pinKeypadActivity_numericKeypad9Button}) {
            pinSettings.findViewById(id).performClick();
        }
        shadowOf(pinSettings).clickMenuItem(R.id.pinSettingsActivityMenu_okMenuItem);
        assertEquals(Activity.RESULT_OK, shadowOf(pinSettings).getResultCode());

        // Delivers the PIN screen's result intent to the settings screen as onActivityResult
        // would; without it the settings screen has no PIN to save.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, shadowOf(pinSettings).getResultIntent());
        type(settings, R.id.securitySettingsActivity_forgotPasswordQuestionEditText, "Colour?");
        type(settings, R.id.securitySettingsActivity_forgotPasswordAnswerEditText, "Blue");
        ok(settings);

        assertEquals(SecurityHandler.PIN_NUMBER_PROTECTION, handler.getProtectionType());
        assertEquals("2059", handler.getPassword());
        assertEquals("Colour?", handler.getForgotPasswordQuestion());
        assertEquals("Blue", handler.getForgotPasswordAnswer());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        // The analytics event is checked through the log lines written under the FirebaseAnalytics
        // tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("Set security Type=2")));
    }

    @Test
    public void savesPasswordThenNoProtectionRemovesIt() {
        SecuritySettingsActivity settings = Robolectric.setupActivity(SecuritySettingsActivity.class);
        ((RadioGroup) settings.findViewById(R.id.securitySettingsActivity_protectionTypeRadioGroup)).check(R.id.securitySettingsActivity_passwordRadioButton);
        type(settings, R.id.securitySettingsActivity_passwordEditText, "s3cret");
        type(settings, R.id.securitySettingsActivity_forgotPasswordQuestionEditText, "Pet?");
        type(settings, R.id.securitySettingsActivity_forgotPasswordAnswerEditText, "Rex");
        ok(settings);
        assertEquals(SecurityHandler.PASSWORD_PROTECTION, handler.getProtectionType());
        assertEquals("s3cret", handler.getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // A second settings screen, built after the first one saved, starts with the password
        // button checked, so the screen preselects the stored protection type.
        settings = Robolectric.setupActivity(SecuritySettingsActivity.class);
        RadioGroup group = settings.findViewById(R.id.securitySettingsActivity_protectionTypeRadioGroup);
        assertEquals(R.id.securitySettingsActivity_passwordRadioButton, group.getCheckedRadioButtonId());
        group.check(R.id.securitySettingsActivity_noProtectionRadioButton);
        ok(settings);
        // Switching to no protection also clears the forgot-password data, seen in the null
        // question.
        assertEquals(SecurityHandler.NO_PROTECTION, handler.getProtectionType());
        assertNull(handler.getForgotPasswordQuestion());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shortPinEmptyPasswordOrEmptyAnswerToastsAndSavesNothing() {
        SecuritySettingsActivity settings = Robolectric.setupActivity(SecuritySettingsActivity.class);
        settings.findViewById(R.id.securitySettingsActivity_setPinButton).performClick();
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Returns a three-digit PIN directly under PASSWORD_KEY, skipping the PIN screen, to reach
        // the length check.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(PINSettingsActivity.PASSWORD_KEY, "123"));
        type(settings, R.id.securitySettingsActivity_forgotPasswordQuestionEditText, "Pet?");
        type(settings, R.id.securitySettingsActivity_forgotPasswordAnswerEditText, "Rex");
        ok(settings);
        // Each refused press is checked only through the newest toast; the three come in order:
        // short PIN, empty password, blank answer.
        assertEquals("The PIN must have 4 digits.", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) settings.findViewById(R.id.securitySettingsActivity_protectionTypeRadioGroup)).check(R.id.securitySettingsActivity_passwordRadioButton);
        ok(settings);
        assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.securitySettingsActivity_passwordEditText, "s3cret");
        // An answer of two spaces counts as missing, so whitespace-only answers are refused even
        // with a question present.
        type(settings, R.id.securitySettingsActivity_forgotPasswordAnswerEditText, "  ");
        ok(settings);
        assertEquals("Please enter a question and its answer.", ShadowToast.getTextOfLatestToast());

        // After three refused presses nothing was stored and the screen stays open.
        assertEquals(SecurityHandler.NO_PROTECTION, handler.getProtectionType());
        assertFalse(settings.isFinishing());
    }
}
