/*
 * Test helper around one started ColoringActivity. It starts the activity with the picI extra the
 * picker sends and waits for layout. It then turns 400-pixel picture places into canvas pixels and
 * view coordinates for taps and pixel reads. State is read through getPictureState, and palette
 * buttons are found by their color tag.
 */
package com.rennonix.peppa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.hg.kidsgame.coloring.book.R;
import com.rennonix.peppa.lib.TouchImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The colouring screen of one picture, opened as the picker opens it. The placeholder pictures
 * are 400 pixels square, centred on the canvas; picture 0 is a circle of radius 60 around
 * (120, 120), so (120, 120) lies inside it, (180, 120) on its line and (300, 300) outside.
 */
class ColoringScreen {
    final ActivityController<ColoringActivity> controller;
    final ColoringActivity activity;
    final TouchImageView view;

    ColoringScreen(int picture) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class)
                .putExtra("picI", picture);
        // setup runs create, start and resume; settle then idles the looper, so the view has its
        // size before any tap.
        controller = Robolectric.buildActivity(ColoringActivity.class, open).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.coloringView);
        settle();
    }

    /** Lets the layout and the palette's first selection run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    Bitmap bitmap() {
        return activity.getPictureState().getBitmap();
    }

    /** A place of the 400-pixel picture as a pixel of the canvas. */
    int[] canvas(int x, int y) {
        // Centres the picture: on a 402-pixel canvas the offset is 1, so place (120, 120) is
        // canvas pixel (121, 121).
        return new int[] {(bitmap().getWidth() - 400) / 2 + x, (bitmap().getHeight() - 400) / 2 + y};
    }

    int pixel(int x, int y) {
        int[] p = canvas(x, y);
        return bitmap().getPixel(p[0], p[1]);
    }

    /** A short tap on a place of the picture, while not zoomed. */
    void tap(int x, int y) {
        int[] p = canvas(x, y);
        // Scales canvas pixel centres to view coordinates, which holds only at zoom 1, where the
        // matrix is a pure stretch.
        Ui.tap(view, (p[0] + 0.5f) * view.getWidth() / bitmap().getWidth(),
                (p[1] + 0.5f) * view.getHeight() / bitmap().getHeight());
    }

    int paletteColor(int index) {
        return activity.getResources().obtainTypedArray(R.array.palette_colors).getColor(index, 0);
    }

    View colorButton(int index) {
        // Finds the button whose tag equals the color, which works because the palette stores each
        // color as the button's tag.
        return activity.findViewById(R.id.pagerPalette).findViewWithTag(paletteColor(index));
    }

    int fillColor() {
        return activity.getPictureState().getFillColor();
    }

    int frameOf(View button) {
        // Reads which drawable resource the button's image was created from, which tells the
        // selected frame from the plain one.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }
}
