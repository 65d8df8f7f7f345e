/*
 * Flood fill on an Android bitmap: copies every pixel into an int array, recolors the 4-connected
 * region of targetColor around pt, then writes the array back. A queue of seed points takes the
 * place of recursion. Each seed is walked left to the start of its run, then the run is painted
 * rightward while seeds are queued in the rows above and below. Pixels match only on exact ARGB
 * equality.
 */
package com.rennonix.peppa.lib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
    private int[] pixels;

    private int height;
    private int stride;

    private int pixelAt(int x, int y) {
        return pixels[y * stride + x];
    }

    private void setPixelAt(int x, int y, int color) {
        pixels[y * stride + x] = color;
    }

    // Scanline fill of the targetColor region around pt with replacementColor
    public void fill(Bitmap b, Point pt, int targetColor, int replacementColor) {
        stride = b.getWidth();
        height = b.getHeight();
        pixels = new int[stride * height];
        b.getPixels(pixels, 0, stride, 0, 0, stride, height);
        // If the two colors are equal, painted pixels would still match and the fill would never
        // end, so the fill is skipped and the bitmap is written back unchanged.
        if (targetColor != replacementColor) {
            Queue<Point> q = new LinkedList<>();

            do {
                int x = pt.x, y = pt.y;
                while (x > 0 && pixelAt(x - 1, y) == targetColor) {
                    x--;
                }
                boolean up = false;
                while (x < stride && pixelAt(x, y) == targetColor) {
                    setPixelAt(x, y, replacementColor);
                    if (!up && y > 0 && (pixelAt(x, y - 1) == targetColor)) {
                        q.add(new Point(x, y - 1));
                        if (y < height - 1 && (pixelAt(x, y + 1) == targetColor)) {
                            q.add(new Point(x, y + 1));
                        }
                        up = true;
                    }
                    if (up && y > 0 && (pixelAt(x, y - 1) != targetColor)) {
                        up = false;
                    }
                    if (y < height - 1 && pixelAt(x, y + 1) == targetColor) {
                        q.add(new Point(x, y + 1));
                    }
                    x++;
                }
            } while ((pt = q.poll()) != null);
        }
        b.setPixels(pixels, 0, stride, 0, 0, stride, height);
    }
}
