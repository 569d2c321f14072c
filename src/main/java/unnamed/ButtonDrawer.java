/*
 * Each draw call paints one frame of a fading ripple and then advances the step, so the host view
 * must keep redrawing to animate it.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the ripple ring of a round button: a ring of the given line width that grows from the
 * button's circle (ratio of the view width) to the view's edge and fades, one step per draw.
 */
public class ButtonDrawer {
    private static final int STEPS = 20;

    private final View view;
    private final Paint paint = new Paint();
    private final float ratio;
    private int step;

    public ButtonDrawer(View view, int lineWidth, int color, float ratio) {
        this.view = view;
        this.ratio = ratio;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void draw(Canvas canvas) {
        int width = view.getWidth();
        float start = width * ratio;
        float end = width / 2f;
        // Linear growth: for a 200-pixel view and ratio 0.3, start is 60 and end is 100, so step
        // 10 gives 60 + 40 * 10 / 20 = 80.
        float radius = start + (end - start) * step / STEPS;
        int color = paint.getColor();
        // Alpha falls in integer steps from 255 at step 0 to 12 at step 19.
        paint.setAlpha(255 * (STEPS - step) / STEPS);
        canvas.drawCircle(width / 2f, view.getHeight() / 2f, radius, paint);
        // Puts back the color read before setAlpha, so the stored color keeps its own alpha
        // between frames.
        paint.setColor(color);
        step = (step + 1) % STEPS;
    }
}
