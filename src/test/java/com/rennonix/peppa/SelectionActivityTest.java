/*
 * Robolectric tests of SelectionActivity. Each starts it through the launcher intent, which also
 * checks that it is the launcher activity, and closes it afterwards. They check the page label and
 * pager, thumbnail tags and the intents for opening, rating, sharing and the promo. They also
 * check the two-press exit with toasts, interstitial loads seen through log tags, and an ad event
 * when a config entry is missing.
 */
package com.rennonix.peppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aloha.business.config.RemoteConfig;
import com.aloha.business.events.AdEvent;
import com.hg.kidsgame.coloring.book.R;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/** The picker, started as the launcher starts it: jobs 1 to 8. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectionActivityTest.ShadowToastWithView.class)
public class SelectionActivityTest {
    /** On a device, an app that targets SDK 28 gets a toast with a text view; so here too. */
    @Implements(Toast.class)
    public static class ShadowToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Delegates to Robolectric's shadow so the toast is still counted, then attaches a
            // TextView with the same text.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setText(text);
            toast.setView(view);
            return toast;
        }
    }

    private Application app;
    private ActivityController<SelectionActivity> controller;
    private SelectionActivity activity;

    @Before
    public void startFromLauncher() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the assert fails if another activity is
        // the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SelectionActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(SelectionActivity.class, launch).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        // Closed after each test; the ad-event test swaps in a new controller, so that one is the
        // one closed.
        controller.close();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.pageNumberView)).getText().toString();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsFirstPageOfFourThumbnails() {
        // The label shows the one-based current page over the total.
        assertEquals("1 / 39", label());
        for (int slot = 0; slot < 4; slot++) {
            // Thumbnails are found by tag; tags 0 to 3 are the first page's pictures.
            ImageView thumbnail = (ImageView) pager().findViewWithTag(slot);
            assertNotNull(thumbnail.getDrawable());
        }
    }

    @Test
    public void pageButtonsSwipeAndReturnKeepThePage() {
        // Prev on the first page stays there.
        Ui.click(activity, "Prev");
        assertEquals("1 / 39", label());
        Ui.click(activity, "Next");
        assertEquals(1, pager().getCurrentItem());
        assertEquals("2 / 39", label());
        // Setting the page directly must update the label too, not only the buttons.
        pager().setCurrentItem(5);
        assertEquals("6 / 39", label());
        Ui.click(activity, "Prev");
        assertEquals("5 / 39", label());

        // A full stop and restart without recreation must keep the pager page.
        controller.pause().stop().restart().start().resume();
        assertEquals(4, pager().getCurrentItem());
        assertEquals("5 / 39", label());
    }

    @Test
    public void thumbnailOpensItsPicture() {
        // With four per page, page 2 holds tags 8 to 11; idling lets the pager build that page's
        // views.
        pager().setCurrentItem(2);
        Ui.idle();
        pager().findViewWithTag(11).performClick();
        Intent opened = nextStarted();
        assertEquals(ColoringActivity.class.getName(), opened.getComponent().getClassName());
        // The picture index travels in the picI extra, as ColoringScreen sends it.
        assertEquals(11, opened.getIntExtra("picI", -1));
    }

    @Test
    public void rateLeadsToMarketOrMail() {
        // Two dialogs follow each other. Positive then negative starts nothing; positive twice
        // opens the store page; negative then positive opens a mail chooser.
        Ui.click(activity, "Rate");
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Ui.click(activity, "Rate");
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.hg.kidsgame.coloring.book",
                nextStarted().getDataString());

        Ui.click(activity, "Rate");
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The mail intent is wrapped in a chooser.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is mail_subject URI-encoded, and the body is empty.
        assertEquals("mailto:?subject=" + Uri.encode(app.getString(R.string.mail_subject))
                + "&body=", mail.getDataString());
    }

    @Test
    public void shareSendsTheMarketLink() {
        Ui.click(activity, "Share");
        // The share text must be share_body, a space and the store page link.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_body)
                        + " https://play.google.com/store/apps/details?id=com.hg.kidsgame.coloring.book",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void promoOpensTheMarketPageOfItsTag() {
        Ui.click(activity, "More");
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.hg.kidsgame.coloring.book", market.getDataString());
    }

    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinASecondLeaves() {
        pressBack();
        // The first press shows a toast and stays.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // After a second has passed this press only toasts again, so the exit window has ended.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pressBack();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A press with no time passed since the last one finishes the activity.
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pictureClosedWhilePausedLoadsInterstitialOnResume() {
        // The picker logs one banner load on start.
        assertEquals(1, ShadowLog.getLogsForTag("BannerAd").size());
        // Paused first, so the colouring screen opened next closes while the picker is not
        // resumed.
        controller.pause();
        Intent open = new Intent(app, ColoringActivity.class).putExtra("picI", 0);
        ColoringActivity coloring = Robolectric.buildActivity(ColoringActivity.class, open).setup().get();
        Ui.click(coloring, "Back");
        assertTrue(coloring.isFinishing());
        // No interstitial is loaded while the picker is paused; it must load once the picker
        // resumes.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        controller.resume();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void adEventWithoutInterstitialPositionIsHandled() {
        // Reaches the config's backing Properties by reflection and removes the gdt_cha_pos key
        // for this test.
        Properties config = ReflectionHelpers.getField(RemoteConfig.getInstance(), "values");
        String position = (String) config.remove("gdt_cha_pos");
        try {
            // The picker from setup is closed and a new one is built, so the new one starts
            // without the key.
            controller.close();
            controller = Robolectric.buildActivity(SelectionActivity.class).setup();
            // EventBus logs subscriber exceptions and events without subscribers under its own
            // tag, so an empty log means a subscriber took the event without throwing.
            EventBus.getDefault().post(new AdEvent());
            assertTrue(ShadowLog.getLogsForTag("EventBus").isEmpty());
        } finally {
            // Put back in finally because RemoteConfig is a shared singleton used by later tests.
            config.setProperty("gdt_cha_pos", position);
        }
    }
}
