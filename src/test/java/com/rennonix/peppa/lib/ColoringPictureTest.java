/*
 * Checks ColoringPicture's fill and undo on a hand-built square outline, counting pixels to prove
 * where the paint goes. The tests rely on the point 0.5, 0.5 falling inside the square and the
 * point 0.1, 0.5 falling outside it. Every test builds a fresh picture through square(), so no
 * state passes between tests.
 */
package com.rennonix.peppa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fill and undo rules that the colouring screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class ColoringPictureTest {
    /** A 40x40 white picture with a one-pixel black square line from (10, 10) to (29, 29). */
    private static ColoringPicture square() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Each pass sets one pixel on each of the four sides. The corners are set twice, so the
        // line holds 4 × 20 − 4 = 76 black pixels, and the inside runs from 11 to 28, which is 18
        // × 18.
        for (int i = 10; i < 30; i++) {
            bitmap.setPixel(i, 10, Color.BLACK);
            bitmap.setPixel(i, 29, Color.BLACK);
            bitmap.setPixel(10, i, Color.BLACK);
            bitmap.setPixel(29, i, Color.BLACK);
        }
        ColoringPicture picture = new ColoringPicture(bitmap);
        picture.setFillColor(Color.RED);
        return picture;
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void fillPaintsExactlyTheInsideOfOnePixelLines() {
        ColoringPicture picture = square();
        picture.fill(0.5, 0.5);
        // 324 red pixels means the whole inside is painted and not one pixel of the line is.
        assertEquals(18 * 18, count(picture.getBitmap(), Color.RED));
        // (11, 28) is an inside corner pixel touching the line, so this shows the fill reaches
        // into corners.
        assertEquals(Color.RED, picture.getBitmap().getPixel(11, 28));
        assertEquals(Color.RED, picture.getColorAt(0.5, 0.5));
        // All 76 black pixels must survive, which shows the fill never paints over a line.
        assertEquals(76, count(picture.getBitmap(), Color.BLACK));
    }

    @Test
    public void fillReachesTheEdgesOfThePicture() {
        ColoringPicture picture = square();
        picture.fill(0.1, 0.5);
        // 1600 − 400 = 1200, so the 20 × 20 square, line included, stays unpainted while
        // everything around it turns red.
        assertEquals(40 * 40 - 20 * 20, count(picture.getBitmap(), Color.RED));
        assertEquals(Color.RED, picture.getBitmap().getPixel(0, 0));
        assertEquals(Color.RED, picture.getBitmap().getPixel(39, 39));
    }

    @Test
    public void undoGoesBackOneFillAndNoFurther() {
        ColoringPicture picture = square();
        Bitmap original = picture.getBitmap();
        picture.undo();
        // Undo with nothing to undo must hand back the very same bitmap object.
        assertSame(original, picture.getBitmap());

        picture.fill(0.5, 0.5);
        picture.undo();
        assertEquals(0, count(picture.getBitmap(), Color.RED));
        // A second undo after only one fill must leave the picture as it was.
        picture.undo();
        assertEquals(0, count(picture.getBitmap(), Color.RED));
    }
}
