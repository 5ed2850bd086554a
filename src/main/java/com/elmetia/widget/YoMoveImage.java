/*
 * Shows an image fitted with FIT_CENTER until the first pinch. It then switches to the MATRIX
 * scale type and keeps its own Matrix, which pinches scale and one-finger scrolls translate. Every
 * touch goes to both detectors, and scale holds the zoom so it can be clamped and reported.
 * setImageDrawable returns to the fitted state for each new image.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image shown whole, which two fingers zoom (1x to 4x) and one finger moves while it is zoomed.
 * A tap is reported to the listener; so is each new zoom level.
 */
public class YoMoveImage extends ImageView {
    private static final float MAX_SCALE = 4f;

    public interface Listener {
        void onTap();

        void onScale(float scale);
    }

    private final Matrix matrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private Listener listener;
    /** The zoom over the image's fitted size. */
    private float scale = 1f;

    public YoMoveImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to report scrolls and
                // taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // distanceX and distanceY are the last position minus the current one, so they
                    // are negated to move the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the fitted image as it is drawn now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // With scale 3.5 and a detector factor of 1.5, next is min(4, 5.25) = 4 and factor
                // is 4 / 3.5, about 1.14, so the matrix zoom stays equal to scale. At scale 1 a
                // shrinking pinch gives factor 1 and changes nothing.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                // Scaling about the focus point keeps the spot between the fingers in place.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                if (listener != null) {
                    listener.onScale(scale);
                }
                return true;
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A new image is shown whole again. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setScaleType(ScaleType.FIT_CENTER);
        // The matrix is not cleared here, because the next pinch copies the fitted image matrix
        // again.
        scale = 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        // Returns true so the whole gesture, including later pointers, comes to this view.
        return true;
    }
}
