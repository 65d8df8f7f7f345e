/*
 * Two linked instances form a hue-and-shade picker. The hue strip holds the shade strip and pushes
 * its hue into it. The shade strip combines its marker position with that hue into an HSV color
 * for its listener. Touches are clamped to 0..1 and go through pick, while setColor maps a color
 * back to a marker position. Only the shade strip ever calls the listener, so the hue strip needs
 * none.
 */
package com.rennonix.peppa.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color strip of the custom color dialog, picked along by touch. Given a brightness view, it is
 * the hue strip that sets that view's hue; otherwise it is a strip of one hue from white through
 * the pure hue to black, whose color goes to its listener.
 */
public class GradientView extends View {
    public interface ColorChangeListener {
        void onColorChanged(GradientView view, int color);
    }

    private final Paint paint = new Paint();
    private GradientView brightnessView;
    private ColorChangeListener listener;
    private float hue;
    // The marker's place along the strip, from 0 to 1.
    private float position;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setBrightnessGradientView(GradientView brightnessView) {
        this.brightnessView = brightnessView;
    }

    /**
     * The marker goes to the color's place on the strip; the hue strip hands the color on.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Stored in both roles, because the shade strip needs the hue to draw its gradient and to
        // build colors in pick.
        hue = hsv[0];
        if (brightnessView != null) {
            // Hue 0..360 maps linearly onto the strip, so hue 180 puts the marker in the middle.
            position = hue / 360;
            brightnessView.setColor(color);
        } else {
            // Full value lies in the light half, where saturation grows; less, in the dark half.
            position = hsv[2] >= 1 ? hsv[1] / 2 : 1 - hsv[2] / 2;
            // The listener is told even when the color came from outside. Examples of the
            // placement above: cyan (S 1, V 1) puts the marker at 0.5, and value 0.5 puts it at
            // 0.75.
            notifyColor(color);
        }
        invalidate();
    }

    private void notifyColor(int color) {
        if (listener != null) {
            listener.onColorChanged(this, color);
        }
    }

    private void pick(float position) {
        this.position = position;
        if (brightnessView != null) {
            hue = position * 360;
            // Writes the shade strip's hue directly and re-picks at its current marker, so a hue
            // change sends out a new color at the same shade.
            brightnessView.hue = hue;
            brightnessView.pick(brightnessView.position);
        } else {
            // Inverse of setColor's mapping: position 0.25 gives S 0.5, V 1; 0.5 gives the pure
            // hue; 0.75 gives S 1, V 0.5.
            float saturation = Math.min(1, position * 2);
            float value = Math.min(1, 2 - position * 2);
            notifyColor(Color.HSVToColor(new float[] {hue, saturation, value}));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is divided by the width and clamped, so dragging past either end pins the
        // marker at 0 or 1; every event is consumed.
        pick(Math.max(0, Math.min(1, event.getX() / getWidth())));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors;
        if (brightnessView != null) {
            // Seven stops at hues 0, 60, … 360, where the modulo wraps the last one to 0. The
            // strip therefore starts and ends red and matches position * 360.
            colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[] {i * 60 % 360, 1, 1});
            }
        } else {
            // Null positions spread the three stops evenly at 0, 0.5 and 1, matching the
            // saturation and value ramps in pick.
            colors = new int[] {Color.WHITE, Color.HSVToColor(new float[] {hue, 1, 1}), Color.BLACK};
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The shader is cleared so the marker lines draw in a solid color.
        paint.setShader(null);
        float x = position * getWidth();
        // A wide black line under a narrow white one keeps the marker visible over both light and
        // dark parts of the strip.
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6);
        canvas.drawLine(x, 0, x, getHeight(), paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
