/*
 * The state is a zoom factor plus the top-left corner of the visible window, both in picture
 * fractions. moveTo clamps the corner so the window stays inside the picture. updateMatrix turns
 * that state into an image matrix that stretches the drawable to the view, then zooms and shifts
 * it. dispatchTouchEvent feeds the scale detector, applies one-finger drags and tracks the last
 * finger before normal dispatch. Matrix updates wait until both a drawable and a nonzero size
 * exist, so setImageBitmap and onSizeChanged try again.
 */
package com.rennonix.peppa.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that a pinch zooms, from 1 (the whole picture fills the view) to the maximum, and
 * that a drag pans while zoomed. The place in view is kept as fractions of the picture, so a new
 * bitmap of the same size keeps the zoom and the pan.
 */
public class TouchImageView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    /**
     * Defaults to 1, so pinching does nothing until setMaxZoom raises it.
     */
    private float maxZoom = 1;
    private float zoom = 1;
    private float left;
    private float top;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The place under the focus stays under it.
                        float focusX = detector.getFocusX() / getWidth();
                        float focusY = detector.getFocusY() / getHeight();
                        // The focus is converted to a picture fraction under the old zoom before
                        // the zoom changes. Example: zoom 2, left 0.25 and focus at the view's
                        // middle give picture point 0.5; at zoom 4 the new left is 0.5 − 0.125 =
                        // 0.375.
                        float pictureX = left + focusX / zoom;
                        float pictureY = top + focusY / zoom;
                        // Scale factors multiply across callbacks, and the result is clamped to
                        // 1..maxZoom.
                        zoom = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                        moveTo(pictureX - focusX / zoom, pictureY - focusY / zoom);
                        return true;
                    }
                });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * The part in view as fractions of the picture: left, top, right, bottom.
     */
    public RectF getZoomedRect() {
        return new RectF(left, top, left + 1 / zoom, top + 1 / zoom);
    }

    private void moveTo(float left, float top) {
        // The window is 1/zoom wide, so left ranges over 0..1 − 1/zoom: it is always 0 at zoom 1
        // and at most 0.75 at zoom 4.
        this.left = Math.max(0, Math.min(1 - 1 / zoom, left));
        this.top = Math.max(0, Math.min(1 - 1 / zoom, top));
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // Each axis is scaled separately, so the picture is stretched to the view's aspect ratio
        // rather than letterboxed.
        matrix.setScale(getWidth() * zoom / drawable.getIntrinsicWidth(),
                getHeight() * zoom / drawable.getIntrinsicHeight());
        // The translation is in view pixels: at zoom 4 with left 0.5 on a 1000-pixel-wide view,
        // the image shifts 2000 pixels left.
        matrix.postTranslate(-left * getWidth() * zoom, -top * getHeight() * zoom);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /**
     * Zoom and pan see every event before the OnTouchListener, which consumes them all.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags apply only on MOVE with one pointer and no pinch, measured from the previous
        // event. Dividing by zoom means a finger move of the full view width pans exactly the
        // 1/zoom window, so the picture follows the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress()) {
            moveTo(left - (event.getX() - lastX) / getWidth() / zoom,
                    top - (event.getY() - lastY) / getHeight() / zoom);
        }
        // When the first finger of two lifts, the other one goes on from where it is.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                && event.getActionIndex() == 0 ? 1 : 0;
        // Updated on every event, DOWN included, so the first MOVE is measured from the touch-down
        // point.
        lastX = event.getX(index);
        lastY = event.getY(index);
        // The event then goes on to normal dispatch, which includes any OnTouchListener.
        return super.dispatchTouchEvent(event);
    }
}
