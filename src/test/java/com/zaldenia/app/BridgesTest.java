/*
 * Drives the JavaScript bridges that Vocabcom registers on Cordova's web view, fetched from it by
 * name, and checks what they do to native views. Each test gets its own activity through the
 * instance fields. idle() drains the main looper after every bridge call, because the view changes
 * under test are visible only once that queued work has run. Every pixel expectation rests on the
 * xhdpi qualifier, where one dp is two pixels.
 */
package com.zaldenia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BridgesTest {
    private final Vocabcom activity = Robolectric.buildActivity(Vocabcom.class).setup().get();
    // Cordova gives its web view the id 100.
    private final WebView appView = activity.findViewById(100);

    /**
     * Runs the tasks queued on the main looper; call it after a bridge call and before reading the
     * views that call changes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spellingInputShowsMovesAndHides() {
        SpellingInput input = (SpellingInput) shadowOf(appView).getJavascriptInterface("spellingInput");
        input.show(10.2f, 5f, 100f, 20.1f);
        idle();
        int children = appView.getChildCount();
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) input.et.getLayoutParams();
        assertSame(appView, input.et.getParent());
        // The expectations amount to each argument times 2, rounded up: 10.2 gives 20.4 and so 21,
        // 20.1 gives 40.2 and so 41, 5 gives 10 and 100 gives 200.
        assertEquals(21, lp.x);
        assertEquals(10, lp.y);
        assertEquals(200, lp.width);
        assertEquals(41, lp.height);

        input.show(30f, 40f, 50f, 60f);
        idle();
        lp = (AbsoluteLayout.LayoutParams) input.et.getLayoutParams();
        // A second show moves the field that is already attached rather than adding another view,
        // so the child count stays the same.
        assertEquals(children, appView.getChildCount());
        assertEquals(60, lp.x);
        assertEquals(80, lp.y);

        input.hide();
        idle();
        assertNull(input.et.getParent());
        // Hiding a field that is already detached must remove nothing more.
        input.hide();
        idle();
        assertEquals(children - 1, appView.getChildCount());
    }

    @Test
    public void spellingInputTextAndFocus() throws Exception {
        final SpellingInput input = (SpellingInput) shadowOf(appView).getJavascriptInterface("spellingInput");
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.show(0f, 0f, 100f, 20f);
        idle();
        // The page calls setText on the bridge thread while the field is attached.
        final Thread[] changedOn = new Thread[1];
        input.et.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                changedOn[0] = Thread.currentThread();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        // setText is called off the main thread. Joining before idle() makes sure its work is
        // queued before the looper is drained, and the listener then shows the text change ran on
        // the main thread.
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                input.setText("necessary");
            }
        });
        bridge.start();
        bridge.join();
        idle();
        assertSame(Looper.getMainLooper().getThread(), changedOn[0]);
        assertEquals("necessary", input.getText());

        input.focus();
        idle();
        assertTrue(input.et.isFocused());
        // Focus must also bring up the soft keyboard, and blur below must dismiss it.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        input.blur();
        idle();
        assertFalse(input.et.isFocused());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void keyboardVisibleWhenFrameIsOver100dpShort() {
        KeyboardVisibilityPlugin plugin =
            (KeyboardVisibilityPlugin) shadowOf(appView).getJavascriptInterface("keyboardPlugin");
        assertFalse(plugin.isKeyboardVisible());
        // The root view grows past the window's visible frame, as when a keyboard covers it.
        assertTrue(layOutRootTallerBy(201, plugin));
        assertFalse(layOutRootTallerBy(200, plugin));
    }

    private boolean layOutRootTallerBy(int pixels, KeyboardVisibilityPlugin plugin) {
        Rect frame = new Rect();
        appView.getWindowVisibleDisplayFrame(frame);
        View rootView = appView.getRootView();
        rootView.layout(0, 0, frame.width(), frame.height() + pixels);
        // The global-layout event is fired by hand so the plugin's listener sees the new root
        // height before the flag is read.
        rootView.getViewTreeObserver().dispatchOnGlobalLayout();
        return plugin.isKeyboardVisible();
    }
}
