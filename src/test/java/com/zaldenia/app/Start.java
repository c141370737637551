package com.zaldenia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts Vocabcom as Android's launcher would and prints what the screen then shows. The test
 * suite does not pick it up; run it by name (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Vocabcom activity = Robolectric.buildActivity(Vocabcom.class).setup().get();
        // getLatestDialog gives null when no dialog was shown, so it is checked before its title
        // or buttons are read.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf(dialog);
            System.out.println("Dialog: " + shown.getTitle());
            System.out.println("  " + shown.getMessage());
            System.out.println("  [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        // Cordova gives its web view the id 100.
        WebView appView = activity.findViewById(100);
        // This stays null until a licence answer allows the app to load its page.
        String page = shadowOf(appView).getLastLoadedUrl();
        System.out.println("Web view page: " + (page == null ? "none loaded" : page));
    }
}
