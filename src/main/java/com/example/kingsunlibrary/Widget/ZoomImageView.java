/*
 * Image view that fits its picture to the view and lets the user pinch, double-tap and drag it.
 * Three matrices work together: baseMatrix holds the fit, zoomMatrix holds the user's zoom and pan
 * in view coordinates, and drawMatrix is their product. applyMatrix recomputes drawMatrix, keeps
 * the picture inside the view and reports the result to the listener. imageRect holds the
 * picture's on-screen bounds after the last apply, and the page-turn edge checks read it.
 */
package com.example.kingsunlibrary.Widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 点读页图片：按控件大小居中适配，可双指缩放、双击放大/还原、放大后拖动。
 * 每次矩阵改变都通知 OnScaleChangeListener，点读框随图片移动。
 */
public class ZoomImageView extends ImageView {

    public interface OnScaleChangeListener {
        void OnScaleChanged(ZoomImageView view, Matrix matrix);
    }

    /**
     * Zoom is measured on zoomMatrix alone, so 1 is the fitted size and 3 is three times that.
     */
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnScaleChangeListener onScaleChangeListener;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the pinch so the total zoom stays between 1 and MAX_ZOOM: at zoom 2.5, a
                // factor of 1.5 would give 3.75, so the factor becomes 3 / 2.5 = 1.2.
                float zoom = getZoom();
                float factor = detector.getScaleFactor();
                if (zoom * factor > MAX_ZOOM) {
                    factor = MAX_ZOOM / zoom;
                } else if (zoom * factor < 1f) {
                    factor = 1f / zoom;
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                // Scroll distances are old position minus new, so they are negated to move the
                // picture with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted size and 2x around the tap point; reset also drops
                // any pan.
                if (isZoomed()) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.onScaleChangeListener = listener;
        // A listener set after the first layout gets the current matrix at once instead of waiting
        // for the next gesture.
        if (getDrawable() != null && getWidth() > 0) {
            listener.OnScaleChanged(this, drawMatrix);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unzoomed and is refitted, so the previous image's zoom does not
        // carry over.
        zoomMatrix.reset();
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 布局进行中，点读框的 requestLayout 会被忽略，所以等本次布局完成后再适配
        post(new Runnable() {
            @Override
            public void run() {
                fitImage();
            }
        });
    }

    /**
     * 图片按比例完整显示并居中
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // Scales to the tighter side and centres along the other: a 747x1046 picture in a
        // 1080x1500 view takes 1500/1046 ≈ 1.434, so it is about 1071 wide and shifted 4.4 px
        // right.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        applyMatrix();
    }

    /**
     * 限制拖动范围后设置显示矩阵并通知监听者
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies zoomMatrix after baseMatrix, so zoom focus points and drag distances
        // act in view coordinates.
        drawMatrix.postConcat(zoomMatrix);
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(imageRect);
        float dx = 0, dy = 0;
        // A picture narrower than the view is centred, and a wider one may not leave a gap at
        // either edge: 2000 wide with its left edge at 100 in a 1000-wide view moves by -100.
        if (imageRect.width() <= getWidth()) {
            dx = (getWidth() - imageRect.width()) / 2f - imageRect.left;
        } else if (imageRect.left > 0) {
            dx = -imageRect.left;
        } else if (imageRect.right < getWidth()) {
            dx = getWidth() - imageRect.right;
        }
        if (imageRect.height() <= getHeight()) {
            dy = (getHeight() - imageRect.height()) / 2f - imageRect.top;
        } else if (imageRect.top > 0) {
            dy = -imageRect.top;
        } else if (imageRect.bottom < getHeight()) {
            dy = getHeight() - imageRect.bottom;
        }
        if (dx != 0 || dy != 0) {
            // The correction also goes into zoomMatrix so the next gesture starts from the clamped
            // position.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
            imageRect.offset(dx, dy);
        }
        setImageMatrix(drawMatrix);
        if (onScaleChangeListener != null) {
            onScaleChangeListener.OnScaleChanged(this, drawMatrix);
        }
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever receives uniform scales and translations, so its x scale is the
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    public boolean isZoomed() {
        // The small margin absorbs the rounding left after pinching back down to 1.
        return getZoom() > 1.01f;
    }

    /**
     * 放大后图片左边缘已到控件左边
     */
    public boolean isAtLeftEdge() {
        // Allows one pixel of rounding and reads imageRect as it stood after the last applyMatrix.
        return imageRect.left >= -1f;
    }

    public boolean isAtRightEdge() {
        return imageRect.right <= getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // 双指缩放或放大后拖动时，不让 ViewPager 拦截去翻页
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || (action == MotionEvent.ACTION_DOWN && isZoomed())) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always claiming the event keeps the later moves and the second tap coming to both
        // detectors.
        return true;
    }
}
