/*
 * Shows an image through a matrix that pinch gestures scale and drag gestures translate, and every
 * change goes through update, which centres or clamps the image against the view before applying
 * the matrix. setZoom, also rerun on each size change, resets the matrix to fit the drawable into
 * the view, and the zoom field then tracks the scale relative to that fit so pinches stay between
 * minZoom and MAX_ZOOM. canScrollHorizontally reports whether the image reaches past an edge, so
 * an enclosing scroller can take the swipe otherwise.
 */
package io.valralor.android.dev.vendor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView whose image zooms with a pinch (up to MAX_ZOOM times its fitted size) and pans with
 * a drag while zoomed. A pager around it turns the page only when the image is at its edge.
 */
public class TouchImageView extends AppCompatImageView {
    private static final String TAG = "TouchImageView";
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private float minZoom = 1f;
    /**
     * Current scale as a multiple of the fitted size; setZoom resets it and onScale multiplies it
     * by each factor it applies to the matrix.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector dragDetector;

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
                // Clamps the pinch factor so zoom times factor stays within minZoom and MAX_ZOOM;
                // at zoom 3 a requested factor of 2 becomes 4/3, giving zoom 4.
                float factor = Math.max(minZoom / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector reports distances as previous minus current position, so they
                // are negated to move the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                update();
                return true;
            }
        });
    }

    /**
     * Fits the image to the view, times scale, and centres it; scale is the least zoom a pinch
     * goes back to.
     */
    public void setZoom(float scale) {
        minZoom = scale;
        zoom = scale;
        Drawable d = getDrawable();
        // Without a drawable of real size or a laid-out view there is nothing to fit; minZoom and
        // zoom are still stored, and onSizeChanged calls this again once the view has a size.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The smaller ratio fits the whole image: a 2000x1000 image in a 1000x1000 view gives fit
        // 0.5, so at scale 1 it shows as 1000x500.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fit * scale, fit * scale);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(minZoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags are fed only while no pinch is in progress, so a two-finger gesture does not also
        // pan the image.
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageRect();
        // Scrollable right only while the image's right edge lies more than one pixel past the
        // view's width, left only while its left edge is more than one pixel before zero.
        return direction > 0 ? r.right > getWidth() + 1 : r.left < -1;
    }

    /** Keeps the image centred where it is smaller than the view, else over the whole view. */
    private void update() {
        RectF r = imageRect();
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        // A span that fits is centred: start 0 and end 500 in a view of 1000 gives (1000 - 0 -
        // 500) / 2 = 250. A larger span is pulled back so no gap shows at either edge, and is left
        // alone when it already covers the view.
        if (end - start <= size) {
            return (size - start - end) / 2;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    private RectF imageRect() {
        RectF r = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // mapRect turns the drawable's bounds into view coordinates under the current matrix;
            // with no drawable the rect stays empty at the origin.
            matrix.mapRect(r);
        }
        return r;
    }
}
