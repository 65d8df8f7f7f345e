/*
 * Robolectric tests drive ColoringActivity through ColoringScreen and the Ui helpers. Each test
 * opens a fresh screen and sends taps, clicks, pinches, key presses or dialog answers. It then
 * checks pixels of the live picture bitmap, the fill color, button frames, started intents, saved
 * files, toasts and log tags. Places are given in 400-pixel picture coordinates, which
 * ColoringScreen maps to the canvas.
 */
package com.rennonix.peppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.hg.kidsgame.coloring.book.R;
import com.rennonix.peppa.lib.BitmapStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The colouring screen, opened with a picture index as the picker opens it: jobs 9 to 16. */
@RunWith(RobolectricTestRunner.class)
public class ColoringActivityTest {
    /**
     * The color the prepared picture must hold on the circle's line.
     */
    private static final int OUTLINE = Color.parseColor("#111111");

    @Test
    public void opensTheDefaultPictureReadyToFillWithTheFirstColor() {
        ColoringScreen screen = new ColoringScreen(0);
        Bitmap picture = screen.bitmap();
        // The view must show the very bitmap the picture state holds.
        assertSame(picture, ((BitmapDrawable) screen.view.getDrawable()).getBitmap());
        // View and picture must share their aspect ratio within 0.01, since the view's matrix
        // stretches each axis separately.
        assertEquals((float) screen.view.getWidth() / screen.view.getHeight(),
                (float) picture.getWidth() / picture.getHeight(), 0.01);
        // The bitmap's corner must read white.
        assertEquals(Color.WHITE, picture.getPixel(0, 0));
        assertEquals(OUTLINE, screen.pixel(180, 120));
        assertEquals(Color.WHITE, screen.pixel(120, 120));

        // On open, the first palette color is the fill color and its button carries the selected
        // frame.
        assertEquals(screen.paletteColor(0), screen.fillColor());
        assertEquals(R.drawable.color_frame_selected, screen.frameOf(screen.colorButton(0)));
    }

    @Test
    public void tapFillsItsRegionAndScrollsThePaletteBack() {
        ColoringScreen screen = new ColoringScreen(0);
        ViewPager palette = screen.activity.findViewById(R.id.pagerPalette);
        // Moves the palette off page 0, so the scroll back after the tap can be seen.
        palette.setCurrentItem(2);

        screen.tap(120, 120);
        assertEquals(screen.fillColor(), screen.pixel(120, 120));
        // (175, 120) lies inside the circle just before its line, so the flood reached the line
        // and stopped there; (300, 300) stayed white.
        assertEquals(screen.fillColor(), screen.pixel(175, 120));
        assertEquals(OUTLINE, screen.pixel(180, 120));
        assertEquals(Color.WHITE, screen.pixel(300, 300));
        assertEquals(0, palette.getCurrentItem());
    }

    private static float[] onScreen(ColoringScreen screen, int x, int y) {
        int[] p = screen.canvas(x, y);
        // Adding 0.5 aims at the pixel centre, so float rounding cannot land on a neighbour.
        float[] point = {p[0] + 0.5f, p[1] + 0.5f};
        // Maps bitmap pixels through the current image matrix into view coordinates, so the result
        // follows any zoom and pan.
        screen.view.getImageMatrix().mapPoints(point);
        return point;
    }

    private static void twoFingers(View view, long down, long time, int action, float x, float y,
                                   float half) {
        // Builds a two-pointer event with the fingers at x ± half on one row, so half sets half
        // the pinch span.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x - half : x + half;
            coords[i].y = y;
        }
        // Recycled after dispatch, because obtain takes events from a pool.
        MotionEvent event = MotionEvent.obtain(down, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pinchZoomsUpToTwentyFiveDragPansAndTapFillsUnderTheFinger() {
        ColoringScreen screen = new ColoringScreen(0);
        float[] line = onScreen(screen, 180, 120);
        long t = SystemClock.uptimeMillis();
        // Shifts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        Ui.touch(screen.view, t, t, MotionEvent.ACTION_DOWN, line[0] - 100, line[1]);
        // The fingers spread from 200 to 300 and then to 200000 pixels apart around the line
        // point. That factor is far above 25, so the zoom must stop at the clamp.
        twoFingers(screen.view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, line[0], line[1], 100);
        twoFingers(screen.view, t, t + 100, MotionEvent.ACTION_MOVE, line[0], line[1], 150);
        twoFingers(screen.view, t, t + 200, MotionEvent.ACTION_MOVE, line[0], line[1], 100000);
        twoFingers(screen.view, t, t + 300, MotionEvent.ACTION_POINTER_UP | second, line[0], line[1], 100000);
        // The last finger lifts where it already was, so no drag is applied.
        Ui.touch(screen.view, t, t + 400, MotionEvent.ACTION_UP, line[0] - 100000, line[1]);
        assertEquals(25, screen.view.getCurrentZoom(), 0.001);

        // Just inside the circle's line: without the zoom this place of the view is outside it.
        float[] inside = onScreen(screen, 174, 120);
        // The tap is in view coordinates after the zoom, and the fill must land on picture pixel
        // (174, 120).
        Ui.tap(screen.view, inside[0], inside[1]);
        assertEquals(screen.fillColor(), screen.pixel(174, 120));
        assertEquals(screen.fillColor(), screen.pixel(120, 120));
        assertEquals(Color.WHITE, screen.pixel(300, 300));

        // Pan check: a 50-pixel drag to the left must move the window right by 50 / width / 25 of
        // the picture.
        RectF before = screen.view.getZoomedRect();
        t = SystemClock.uptimeMillis();
        Ui.touch(screen.view, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        Ui.touch(screen.view, t, t + 300, MotionEvent.ACTION_MOVE, 50, 100);
        Ui.touch(screen.view, t, t + 400, MotionEvent.ACTION_UP, 50, 100);
        RectF after = screen.view.getZoomedRect();
        assertEquals(50f / screen.view.getWidth() / 25, after.left - before.left, 1e-4);
        // A purely horizontal drag must leave top unchanged.
        assertEquals(before.top, after.top, 1e-6);
    }

    @Test
    public void undoBringsBackThePictureBeforeTheLastFill() {
        ColoringScreen screen = new ColoringScreen(0);
        screen.tap(120, 120);
        Ui.click(screen.activity, "Undo");
        assertEquals(Color.WHITE, screen.pixel(120, 120));
        // After undo, the view must show the bitmap the state now holds, which undo replaced.
        assertSame(screen.bitmap(), ((BitmapDrawable) screen.view.getDrawable()).getBitmap());
    }

    @Test
    public void cleanAsksThenGivesTheDefaultPictureBack() {
        ColoringScreen screen = new ColoringScreen(0);
        screen.tap(120, 120);
        int color = screen.fillColor();

        Ui.click(screen.activity, "Clean");
        // The negative answer keeps the fill.
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(color, screen.pixel(120, 120));

        Ui.click(screen.activity, "Clean");
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.WHITE, screen.pixel(120, 120));
        assertEquals(OUTLINE, screen.pixel(180, 120));
        // Cleaning keeps the selected fill color, and the confirmation toast text must be
        // reset_done_message.
        assertEquals(color, screen.fillColor());
        assertEquals(screen.activity.getString(R.string.reset_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseSavesThePictureForReopeningAndThePicker() {
        // Picture 1, so the saved file names carry index 1.
        ColoringScreen screen = new ColoringScreen(1);
        screen.tap(120, 120);
        int color = screen.fillColor();
        // Pausing is the only step here that can write the files.
        screen.controller.pause();

        File folder = screen.activity.getDir("bitmaps", Context.MODE_PRIVATE);
        // The thumbnail file, with an m suffix, must be half the picture width rounded; for
        // example 401 gives 201.
        Bitmap thumbnail = new BitmapStorage(screen.activity).setFolder("bitmaps").setFileName("pic_1m.png").load();
        assertEquals(Math.round(screen.bitmap().getWidth() / 2f), thumbnail.getWidth());
        assertTrue(new File(folder, "pic_1.png").exists());

        // A new screen for the same index must load the saved pixels.
        assertEquals(color, new ColoringScreen(1).pixel(120, 120));

        ActivityController<SelectionActivity> picker = Robolectric.buildActivity(SelectionActivity.class).setup();
        // The picker tags thumbnails by picture index, and this one must show the saved color at
        // halved coordinates.
        ImageView shown = (ImageView) picker.get().findViewById(R.id.pager).findViewWithTag(1);
        int[] p = screen.canvas(120, 120);
        assertEquals(color, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(p[0] / 2, p[1] / 2));
        picker.close();
    }

    @Test
    public void shareOffersThePictureThroughTheFileProvider() {
        ColoringScreen screen = new ColoringScreen(0);
        Ui.click(screen.activity, "Share");
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The read permission must be granted so the receiving app can open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.hg.kidsgame.coloring.book.fileprovider/images/Coloring.png", uri.toString());
        // The image must be written under the cache dir's images folder, which the FileProvider
        // URI above points to.
        assertTrue(new File(screen.activity.getCacheDir(), "images/Coloring.png").exists());
    }

    @Test
    public void backKeyClosesAndLoadsTheInterstitialOfAResumedPicker() {
        // The picker is built first, so it is paused behind the colouring screen and closed last.
        ActivityController<SelectionActivity> picker = Robolectric.buildActivity(SelectionActivity.class).setup();
        ColoringScreen screen = new ColoringScreen(0);
        // With both screens open, two banner loads are logged.
        assertEquals(2, ShadowLog.getLogsForTag("BannerAd").size());
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs posted work, so finishing and the interstitial load take effect.
        Ui.idle();
        assertTrue(screen.activity.isFinishing());
        // Exactly one interstitial load must be logged once back closes the screen.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        picker.close();
    }
}
