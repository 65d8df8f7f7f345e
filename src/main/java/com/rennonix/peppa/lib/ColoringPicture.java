/*
 * Keeps one mutable bitmap as the picture. prepareOutline normalises its pixels once. Each fill
 * then turns fractional coordinates into a pixel, saves a copy of the bitmap and floods from that
 * pixel's color with the current fill color. The copy allows a single undo step. undo swaps the
 * bitmap reference, so a caller holding the old bitmap must call getBitmap again.
 */
package com.rennonix.peppa.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * The picture being coloured, its fill color and the state before the last fill. Places are
 * given as fractions of the picture's width and height.
 */
public class ColoringPicture {
    private Bitmap bitmap;
    private Bitmap beforeLastFill;
    private int fillColor;

    public ColoringPicture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Sum of the three channels, from 0 to 765, ignoring alpha; it is used only to compare a pixel
     * against the border's sum.
     */
    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    /**
     * Makes line art ready to fill: pixels darker than borderColor become exactly outlineColor,
     * so a fill stops at them, and transparent ones become white, so no fill starts on one.
     */
    public void prepareOutline(int outlineColor, int borderColor) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int border = brightness(borderColor);
        // Transparency is checked first, so a transparent dark pixel becomes white rather than
        // outline.
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            } else if (brightness(pixels[i]) < border) {
                pixels[i] = outlineColor;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Floods the region around the place with the fill color.
     */
    public void fill(double x, double y) {
        // Fractions are truncated, so x = 0.5 on a 401-pixel-wide bitmap gives column 200; x = 1.0
        // lands one past the edge and is rejected below.
        int px = (int) (x * bitmap.getWidth());
        int py = (int) (y * bitmap.getHeight());
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
            return;
        }
        // The copy is made before the flood, so undo restores the pixels as they were before the
        // fill; a rejected tap keeps the earlier copy.
        beforeLastFill = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new FloodFill().fill(bitmap, new Point(px, py), bitmap.getPixel(px, py), fillColor);
    }

    public int getColorAt(double x, double y) {
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    /**
     * Brings back the picture as it was before the last fill; nothing when there was none.
     */
    public void undo() {
        if (beforeLastFill != null) {
            bitmap = beforeLastFill;
            beforeLastFill = null;
        }
    }
}
