// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar), written from the app's calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of stars, filled up to the rating (partly filled for fractions). Touching or dragging
 * across it sets the rating, rounded up to the step size (half a star unless the layout sets
 * android:stepSize); android:isIndicator="true" makes it display-only. android:numStars sets
 * the number of stars (5).
 */
public class SimpleRatingBar extends View {

    private static final int COLOR_FILL = Color.parseColor("#FFB300");
    private static final int COLOR_BORDER = Color.parseColor("#FF8F00");
    private static final int COLOR_EMPTY = Color.parseColor("#E0E0E0");

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    private int numberOfStars = 5;
    private float stepSize = 0.5f;
    private boolean indicator;
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads the platform attributes android:numStars, stepSize and isIndicator, unlike
            // SimpleRatingBar, which is set up through its own srb_-prefixed attributes such as
            // srb_numberOfStars, srb_stepSize and srb_isIndicator.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.numStars, android.R.attr.stepSize, android.R.attr.isIndicator});
            numberOfStars = Math.max(1, a.getInt(0, numberOfStars));
            stepSize = a.getFloat(1, stepSize);
            indicator = a.getBoolean(2, false);
            a.recycle();
        }
        fillPaint.setColor(COLOR_FILL);
        emptyPaint.setColor(COLOR_EMPTY);
        borderPaint.setColor(COLOR_BORDER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(numberOfStars, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (20 * getResources().getDisplayMetrics().density);
        int w = resolveSize(star * numberOfStars + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(star + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = Math.min(width / numberOfStars, height);
        if (cell <= 0) {
            return;
        }
        float top = getPaddingTop() + (height - cell) / 2;
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * cell;
            buildStar(left, top, cell);
            canvas.drawPath(starPath, emptyPaint);
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + cell * fill, top + cell);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(starPath, borderPaint);
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2;
        float outer = size * 0.45f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = getWidth() - getPaddingLeft() - getPaddingRight();
                if (width <= 0) {
                    return true;
                }
                float raw = (event.getX() - getPaddingLeft()) / width * numberOfStars;
                float stepped = stepSize > 0 ? (float) Math.ceil(raw / stepSize) * stepSize : raw;
                setRating(stepped);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
