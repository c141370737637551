/*
 * Tracks whether the soft keyboard is on screen and lets the page's JavaScript read the result
 * through the "keyboardPlugin" bridge object. After every layout pass it compares the root view's
 * height with the window's visible frame.
 */
package com.zaldenia.app;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

public class KeyboardVisibilityPlugin {
    /**
     * The layout listener writes this on the UI thread and the JavaScript bridge reads it on
     * another thread, so volatile keeps each read current.
     */
    volatile boolean keyboardVisible;

    public KeyboardVisibilityPlugin(final CordovaActivity main, CordovaWebView view) {
        EditText et = new EditText(view.getContext());

        // Set the default styling.
        et.setPadding(0, 0, 0, 0);
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setTextSize(14);
        et.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        // The keyboard counts as visible when the visible frame is more than
        // 100dp shorter than the root view.
        final DisplayMetrics metrics = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final View activityRootView = (View)view.getParent();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    Rect r = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    int heightDiff = activityRootView.getRootView().getHeight() - 
                        (r.bottom - r.top);
                    // Example: root height 1920px and a visible frame 1100px tall give a
                    // difference of 820px. At density 2.625 that is about 312dp, which is over
                    // 100, so the keyboard counts as visible.
                    if (heightDiff / metrics.density > 100) {
                        keyboardVisible = true;
                    } else {
                        keyboardVisible = false;
                    }
                }
            });
        view.addJavascriptInterface(this, "keyboardPlugin");
    }

    @JavascriptInterface
    public boolean isKeyboardVisible() {
        // Returns the result of the most recent layout pass, which is false until the first pass
        // has run.
        return this.keyboardVisible;
    }
}
