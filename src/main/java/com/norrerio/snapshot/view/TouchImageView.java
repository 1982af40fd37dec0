package com.norrerio.snapshot.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom and, while zoomed, panning. The image is fitted to the view at scale
 * 1 and never moves away from the view's edges.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float scale = MIN_SCALE;
    /**
     * The drawable's size once fitted to the view, at scale 1.
     */
    private float fitWidth;
    private float fitHeight;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /**
     * Back to scale 1: the whole image fitted and centred in the view.
     */
    public void resetZoom() {
        scale = MIN_SCALE;
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            matrix.reset();
            fitWidth = 0;
            fitHeight = 0;
        } else {
            float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                    (float) getHeight() / drawable.getIntrinsicHeight());
            fitWidth = drawable.getIntrinsicWidth() * fit;
            fitHeight = drawable.getIntrinsicHeight() * fit;
            matrix.setScale(fit, fit);
            matrix.postTranslate((getWidth() - fitWidth) / 2, (getHeight() - fitHeight) / 2);
        }
        setImageMatrix(matrix);
    }

    /**
     * Multiplies the scale by factor around the focus point, kept between 1 and 4.
     */
    public void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
    }

    public boolean isZoomed() {
        return scale > MIN_SCALE;
    }

    /**
     * Moves the image by dx, dy, as far as its edges allow.
     */
    public void pan(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepInBounds();
    }

    /**
     * True only while a zoomed image can still pan that way: a negative direction looks at the
     * content to the left, a positive one at the content to the right, as
     * View.canScrollHorizontally does. Otherwise the pager turns the page.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        if (!isZoomed()) {
            return false;
        }
        matrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float right = left + fitWidth * scale;
        if (direction < 0) {
            return left < -0.5f;
        }
        return right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && isZoomed()) {
                    pan(event.getX() - last.x, event.getY() - last.y);
                }
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    /**
     * A side smaller than the view is centred; a larger one is kept covering the view.
     */
    private void keepInBounds() {
        matrix.getValues(values);
        float width = fitWidth * scale;
        float height = fitHeight * scale;
        matrix.postTranslate(correction(values[Matrix.MTRANS_X], width, getWidth()),
                correction(values[Matrix.MTRANS_Y], height, getHeight()));
        setImageMatrix(matrix);
    }

    private static float correction(float offset, float contentSize, float viewSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - offset;
        }
        if (offset > 0) {
            return -offset;
        }
        if (offset + contentSize < viewSize) {
            return viewSize - contentSize - offset;
        }
        return 0;
    }
}
