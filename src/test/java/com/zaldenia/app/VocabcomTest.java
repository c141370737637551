/*
 * Checks Vocabcom's start-up and its licence flow by building the activity and answering its
 * licence callback directly. The LicenseChecker shown answers every check with
 * dontAllow(NOT_LICENSED), so each new activity opens on the not-licensed dialog. From there,
 * tests replay allow, dontAllow or applicationError through the callback taken from the activity,
 * and they click the dialog buttons. The helpers idle the main looper after each step, so posted
 * work such as a page load, a store launch or a finish has happened before the asserts run.
 */
package com.zaldenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VocabcomTest {
    private final Vocabcom activity = Robolectric.buildActivity(Vocabcom.class).setup().get();
    // Cordova gives its web view the id 100.
    private final WebView appView = activity.findViewById(100);
    /**
     * Read by reflection from the activity's field named callback, so tests can answer as the
     * licence service would without running a real check.
     */
    private final LicenseCheckerCallback callback = ReflectionHelpers.getField(activity, "callback");

    /**
     * Asserts that the newest dialog is the licence dialog with the given message prefix, the
     * given positive label and a Quit button, then returns it for clicking.
     */
    private static AlertDialog shownDialog(String message, String positive) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("License Check Failed", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
        assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsWebViewAndRefusedLicence() {
        View root = (View) appView.getParent();
        // The root that holds the web view has an opaque black background: 0xff000000 is alpha 255
        // with zero red, green and blue.
        assertEquals(0xff000000, ((ColorDrawable) root.getBackground()).getColor());
        assertTrue(shadowOf(appView).getJavascriptInterface("spellingInput") instanceof SpellingInput);
        assertTrue(shadowOf(appView).getJavascriptInterface("keyboardPlugin")
            instanceof KeyboardVisibilityPlugin);
        assertTrue(shadowOf(appView).getJavascriptInterface("policy")
            instanceof ServerManagedPolicy);
        assertTrue((activity.getWindow().getAttributes().flags
            & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        // No page loads until the licence is allowed, and the checker's refusal has already raised
        // the not-licensed dialog.
        assertNull(shadowOf(appView).getLastLoadedUrl());
        shownDialog("This application is not licensed.", "Buy Now");
    }

    @Test
    public void allowedLicenceLoadsStartPage() {
        answer(() -> callback.allow(0));
        assertEquals("file:///android_asset/www/index.html", shadowOf(appView).getLastLoadedUrl());
    }

    @Test
    public void retryChecksAgainThenBuyOpensStoreAndEnds() {
        answer(() -> callback.dontAllow(Policy.RETRY));
        // Retry Now starts a fresh check, which the checker refuses again, so the not-licensed
        // dialog replaces the could-not-verify one.
        click(shownDialog("We could not verify", "Retry Now"), DialogInterface.BUTTON_POSITIVE);
        click(shownDialog("This application is not licensed.", "Buy Now"),
            DialogInterface.BUTTON_POSITIVE);
        // Buy Now opens the store page for the app's package through an ACTION_VIEW intent and
        // then finishes the activity.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zaldenia.app", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitEnds() {
        click(shownDialog("This application is not licensed.", "Buy Now"),
            DialogInterface.BUTTON_NEGATIVE);
        // Quit finishes the activity without starting anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applicationErrorFinishesAndNothingShowsWhileFinishing() {
        answer(() -> callback.applicationError(0));
        assertTrue(activity.isFinishing());
        // Counting dialogs before and after the late answer shows that a refusal arriving while
        // the activity is finishing opens none.
        int shown = ShadowDialog.getShownDialogs().size();
        answer(() -> callback.dontAllow(Policy.RETRY));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void smallScreensLockToPortrait() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationOn("w360dp-h640dp"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientationOn("w640dp-h360dp"));
        // The two small sizes differ only in which side is longer, so the portrait lock does not
        // depend on orientation; the large size leaves orientation unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientationOn("w800dp-h1280dp"));
    }

    private static int orientationOn(String qualifiers) {
        // New qualifiers apply only to activities built afterwards, so a new activity is built
        // here instead of reading the field's one.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(Vocabcom.class).setup().get().getRequestedOrientation();
    }
}
