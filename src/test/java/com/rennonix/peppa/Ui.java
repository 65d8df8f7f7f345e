/*
 * Drives Robolectric screens the way a user would, by finding views by their text, pressing dialog
 * buttons, or sending touch events. Every action ends in idle, which drains the main looper so
 * that whatever the action posted has run before the test checks the result. The helpers keep no
 * state of their own.
 */
package com.rennonix.peppa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Clicks and taps on the screens, as a person would. */
final class Ui {
    private Ui() {
    }

    /** Clicks the one shown view with this text, then runs what the click posted. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Hidden views are dropped first, so a label that also sits on a screen behind this one
        // does not count. The assert then fails, with the text as its message, when no view or
        // several views match.
        found.removeIf(v -> !v.isShown());
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    /** Clicks a button of the dialog shown last. */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Runs the tasks now queued on Robolectric's main looper, which a click or touch only posts
     * and does not run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short tap at a place in the view. */
    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, time, MotionEvent.ACTION_DOWN, x, y);
        // The up event reuses the down time and comes 50 ms later, so the view reads the pair as
        // one short gesture.
        touch(view, time, time + 50, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    static void touch(View view, long downTime, long time, int action, float x, float y) {
        // The final 0 is the meta state, so no modifier keys are held.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling returns the event to the shared pool, so it must not be touched after this.
        event.recycle();
    }
}
