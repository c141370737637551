/*
 * Manages one native EditText that the page's JavaScript can place over the web view, fill, read,
 * focus and remove through the "spellingInput" bridge. show attaches the field on first use and
 * positions it from dp coordinates, and hide detaches it again. focus and blur move input focus
 * and the soft keyboard. Each method that changes the view posts its work to the activity's UI
 * thread, while getText reads the field directly. The field is created once in the constructor and
 * reused across show and hide cycles, so its text stays in place while it is hidden.
 */
package com.zaldenia.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * Native text input overlaid on the web view, exposed to JavaScript as
 * "spellingInput".
 */
public class SpellingInput {
    CordovaActivity activity;
    CordovaWebView appView;
    EditText et;

    SpellingInput(CordovaActivity activity, CordovaWebView appView) {
        this.activity = activity;
        this.appView = appView;

        et = new EditText(appView.getContext());

        // Set the default styling.
        et.setPadding(0, 0, 0, 0);
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setTextSize(14);
        et.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Makes the keyboard's action key read Done.
        et.setImeOptions(EditorInfo.IME_ACTION_DONE);

        appView.addJavascriptInterface(this, "spellingInput");
    }

    @JavascriptInterface
    public String getText() {
        return et.getText().toString();
    }

    @JavascriptInterface
    public void setText(final String text) {
        // Bridge calls arrive off the UI thread, so the change is posted there and takes effect
        // after this method has returned.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et.setText(text);
            }
        });
    }

    @JavascriptInterface
    public void focus() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager)activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard without forcing it. The request comes after
                // requestFocus so that the field is the focused view when the keyboard attaches.
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @JavascriptInterface
    public void blur() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                et.clearFocus();
                InputMethodManager imm = (InputMethodManager)activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
        });
    }

    @JavascriptInterface
    public void show(float x, float y, float w, float h) {
        // Convert the dp coordinates from JavaScript to pixels.
        final DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float logicalDensity = metrics.density;
        // Each value is multiplied by the density and rounded up. At density 3, x=33.3dp becomes
        // ceil(99.9)=100px and w=120dp becomes 360px. The params are built here on the calling
        // thread and applied only on the UI thread.
        final ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams((int) Math.ceil(w * logicalDensity), (int) Math.ceil(h * logicalDensity), (int) Math.ceil(x * logicalDensity), (int) Math.ceil(y * logicalDensity));

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is added only when it is detached, so repeated show calls just move
                // and resize it.
                if (et.getParent() == null) {
                    appView.addView(et);
                }
                et.setLayoutParams(lp);
                appView.requestLayout();
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)activity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the field is removed, because the field's window
                // token is only available while it is attached.
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                if (et.getParent() != null) {
                    appView.removeView(et);
                    appView.requestLayout();
                }
            }
        });
    }
}
