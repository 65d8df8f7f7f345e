/*
 * Robolectric tests for the palette of the colouring screen. Before each test a fresh screen of
 * picture 0 is opened. The last page's view is taken from the fragment manager, since the tools
 * and custom slots live only there. Tests click colors, arrows, the dropper and the custom color
 * dialog, then check the fill color, frames, preview, pager page and custom slot tags.
 */
package com.rennonix.peppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hg.kidsgame.coloring.book.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The palette of the colouring screen: jobs 17 to 20. */
@RunWith(RobolectricTestRunner.class)
public class PaletteTest {
    private ColoringScreen screen;
    private ViewPager pager;
    private View lastPage;

    @Before
    public void open() {
        screen = new ColoringScreen(0);
        pager = screen.activity.findViewById(R.id.pagerPalette);
        List<Fragment> pages = screen.activity.getSupportFragmentManager().getFragments();
        // Assumes the fragment manager lists the pages in pager order.
        lastPage = pages.get(pages.size() - 1).getView();
    }

    private View customSlot(int index) {
        return ((ViewGroup) lastPage.findViewById(R.id.customColors)).getChildAt(index);
    }

    @Test
    public void tappedColorIsSelectedPreviewedAndFilled() {
        // Buttons are found by color tag, so index 2 is the third palette entry.
        screen.colorButton(2).performClick();
        assertEquals(R.drawable.color_frame_selected, screen.frameOf(screen.colorButton(2)));
        assertEquals(R.drawable.color_frame, screen.frameOf(screen.colorButton(0)));
        // The preview background is read as a ColorDrawable, as setBackgroundColor leaves it.
        assertEquals(screen.paletteColor(2), ((ColorDrawable) lastPage.findViewById(R.id.colorPreview).getBackground()).getColor());
        screen.tap(120, 120);
        assertEquals(screen.paletteColor(2), screen.pixel(120, 120));
    }

    @Test
    public void arrowsMoveAcrossThreePagesAndHideAtTheEnds() {
        View prev = screen.activity.findViewById(R.id.pal_prev);
        View next = screen.activity.findViewById(R.id.pal_next);
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // The extra click at the last page must not go past it.
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        prev.performClick();
        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void dropperTakesTheColorUnderTheNextTap() {
        // This fill colors the inside with palette color 0, giving the dropper something to pick
        // up.
        screen.tap(120, 120);
        screen.colorButton(3).performClick();
        View dropper = lastPage.findViewById(R.id.dropperButton);
        // The active dropper takes the selection frame away from color 3.
        dropper.performClick();
        assertEquals(R.drawable.color_frame_selected, screen.frameOf(dropper));
        assertEquals(R.drawable.color_frame, screen.frameOf(screen.colorButton(3)));

        // With the dropper active, the tap picks the color instead of filling, so the fill color
        // becomes palette 0.
        screen.tap(120, 120);
        assertEquals(screen.paletteColor(0), screen.fillColor());
        assertEquals(screen.paletteColor(0), screen.pixel(120, 120));
        // The dropper deselects after one pick, and the next tap fills with the picked color.
        assertEquals(R.drawable.color_frame, screen.frameOf(dropper));
        screen.tap(300, 300);
        assertEquals(screen.paletteColor(0), screen.pixel(300, 300));
    }

    private Dialog openPicker() {
        // Opens the dialog with the Mix button and returns the latest dialog Robolectric has seen.
        Ui.click(screen.activity, "Mix");
        return ShadowDialog.getLatestDialog();
    }

    private static void touch(View strip, float fraction) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 0 and ends at the given fraction of the width; every event calls
        // pick, so the last position wins.
        Ui.touch(strip, t, t, MotionEvent.ACTION_DOWN, 0, 10);
        Ui.touch(strip, t, t + 100, MotionEvent.ACTION_MOVE, strip.getWidth() * fraction, 10);
        Ui.touch(strip, t, t + 200, MotionEvent.ACTION_UP, strip.getWidth() * fraction, 10);
    }

    @Test
    public void customColorDialogAppliesOnOkOnly() {
        Dialog dialog = openPicker();
        // OK with untouched strips must store the current color, palette 0, in slot 0.
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        assertEquals(screen.paletteColor(0), customSlot(0).getTag());

        dialog = openPicker();
        // Hue strip at 0.5 gives hue 180 and shade strip at 0.5 gives S 1, V 1, which is cyan.
        touch(dialog.findViewById(R.id.top), 0.5f);
        touch(dialog.findViewById(R.id.bottom), 0.5f);
        dialog.findViewById(R.id.buttonOkDialog).performClick();
        Ui.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.CYAN, screen.fillColor());
        // A custom color takes the selection frame off the palette buttons.
        assertEquals(R.drawable.color_frame, screen.frameOf(screen.colorButton(0)));
        assertEquals(Color.CYAN, customSlot(0).getTag());
        // The earlier custom color has moved along to slot 1.
        assertEquals(screen.paletteColor(0), customSlot(1).getTag());

        screen.colorButton(4).performClick();
        // Clicking a custom slot after another palette color selects the slot's tagged color.
        customSlot(0).performClick();
        assertEquals(Color.CYAN, screen.fillColor());
        assertEquals(R.drawable.color_frame_selected, screen.frameOf(customSlot(0)));

        dialog = openPicker();
        touch(dialog.findViewById(R.id.top), 0.1f);
        // Cancel drops the hue picked at 0.1: the fill stays cyan and no third slot appears.
        dialog.findViewById(R.id.buttonCancelDialog).performClick();
        Ui.idle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.CYAN, screen.fillColor());
        assertEquals(View.GONE, customSlot(2).getVisibility());
    }
}
