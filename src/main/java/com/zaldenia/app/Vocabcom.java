/*
 * Hosts the Cordova web app and loads its start page only after a Play licensing check allows it.
 * onCreate initialises Cordova, locks small screens to portrait and registers the spelling-input
 * and keyboard-visibility bridges. It then builds a server-managed policy and starts the check.
 * The licence callbacks post their work through mHandler: allow loads the start URL, dontAllow
 * shows a retry or buy dialog, and applicationError closes the activity. The policy object is also
 * exposed to JavaScript as "policy".
 */
package com.zaldenia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

public class Vocabcom extends CordovaActivity
{
    /**
     * Created in onCreate on the UI thread, so Runnables posted to it from the licence callbacks
     * run on that thread.
     */
    private Handler mHandler;
    private LicenseCheckerCallback callback;
    private LicenseChecker mChecker;

    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjiS3RqlgdAGAzr66Z0SrCmYJuYbz28rxEHlMLDROfiJiAncAWiDBCsfa+VYDGMi/1G8N65J4Q//AWKDZ53aZTpTo+jKyygLOjAsbo40VVfFGhCkvi/wNzZDPHKN1Hqu3ON+OyUBgS/kEeMn0O+EnuAzq3QeTdwDWfdb++e+nUMYr309plfSmzwI9mz/9XrngLtN4ANGg+MWTKvhwFlA9rmtbOmkdbYsR+wsbZWwIyJzy0y28s/Rl/PFlK+F38GRoDTsFW6rVjRMV9JLFHOgKSwBuFAx6ugUfYy4fZWMmzEiTEeYOLkfm6w2/PUOxo1vN8LNRpnWLk6TKY9vMIX0zZwIDAQAB";
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // init() sets up appView, which the plugin constructors below need before they can
        // register their bridges.
        super.init();

        // Lock small screens to portrait.
        lockOrientation();

        // Add various plugins.
        new SpellingInput(this, appView);
        new KeyboardVisibilityPlugin(this, appView);

        // Initialize some Cordova variables.
        doInit();

        // Enable hardware acceleration on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                 WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Initialize the license-checking plugin.
        mHandler = new Handler();
        callback = new MyLicenseCheckerCallback();
        final ServerManagedPolicy smp = new ServerManagedPolicy(this,
                                              new AESObfuscator(SALT, getPackageName(),
                                                  Settings.Secure.getString(getContentResolver(),
                                                      Settings.Secure.ANDROID_ID)));
        mChecker = new LicenseChecker(this, smp, BASE64_PUBLIC_KEY);
        // Registered before the check starts, so the page can query the same policy instance the
        // checker updates.
        appView.addJavascriptInterface(smp, "policy");

        // Perform the actual check.
        doCheck();
    }

    private void lockOrientation() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A screen whose shorter side is under 500dp is treated as small.
        final int MAX_DP = 500;

        // Example: a 1080x1920 portrait screen at density 3 is 360dp wide, which is under 500, so
        // it is locked to portrait. A 1600x2560 screen at density 2 is 800dp wide and stays
        // unlocked.
        if (metrics.widthPixels < metrics.heightPixels &&
                metrics.widthPixels / metrics.density < MAX_DP) {
            // Mobile phone.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (metrics.heightPixels < metrics.widthPixels &&
                metrics.heightPixels / metrics.density < MAX_DP) {
            // A landscape screen whose height is under 500dp is also locked to portrait, not left
            // in landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void doCheck() {
        mChecker.checkAccess(callback);
    }

    private void load() {
        appView.loadUrl(Config.getStartUrl());
    }

    private void doInit() {
        // Only initialize if it has not already happened.
        if (appView == null) {
            init();
        }

        // Cordova initialization.
        splashscreenTime = getIntegerProperty("SplashScreenDelay", splashscreenTime);
        if (splashscreenTime > 0) {
            splashscreen = getIntegerProperty("SplashScreen", 0);
            if (splashscreen != 0) {
                showSplashScreen(splashscreenTime);
            }
        }

        // Set background color to black.
        root.setBackgroundColor(Color.BLACK);

        // KeepRunning defaults to true when the preference is absent.
        keepRunning = getBooleanProperty("KeepRunning", true);
    }

    private void displayDialog(final boolean showRetry) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dialog id 1 selects the retry variant and 0 the buy variant, and onCreateDialog
                // reads the same ids. showDialog builds each id's dialog once and reuses it
                // afterwards.
                Vocabcom.this.showDialog(showRetry ? 1 : 0);
            }
        });
    }

    private void die() {
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final boolean bRetry = id == 1;
        return new AlertDialog.Builder(this)
            .setTitle("License Check Failed")
            .setMessage(bRetry
                        ? "We could not verify if this application was correctly licensed. "
                + "Would you like to try again?"
                : "This application is not licensed.  Would you like to buy it?")
            .setPositiveButton(bRetry ? "Retry Now" : "Buy Now", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (bRetry) {
                        // Starts a new check with the same callback, whose result again leads to
                        // loading the page, showing a dialog or finishing.
                        doCheck();
                    } else {
                        // Start the Google Play store application.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                 Uri.parse("market://details?id=" + getPackageName())));
                        die();
                    }
                }
            })
            .setCancelable(false)
            .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    die();
                }
            })
            .create();
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int policyReason) {
            // Load the start page.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }

        @Override
        public void dontAllow(int policyReason) {
            // Stops here when the activity is already closing, so no dialog is queued for it.
            if (isFinishing()) {
                // If we're finishing, don't do anything.
                return;
            }

            // Offer a retry if the server could not be reached, otherwise
            // offer to buy the application.
            displayDialog(policyReason == Policy.RETRY);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }
            // The license checker library was set up or called incorrectly.
            finish();
        }
    }
}
