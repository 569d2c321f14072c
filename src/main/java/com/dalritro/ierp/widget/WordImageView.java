/*
 * Image button that draws a caption over its picture: setImageResource looks up a string resource
 * named "word_" plus the image's entry name and keeps it, and onDraw centres that text over the
 * image in white 12sp text with a black shadow.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The title bars' right-hand image button. Each screen gives it its own image, and the images
 * are plain placeholders, so it draws the word of that image over it: the string named
 * "word_" + the image's resource name (res/values/core.xml), when there is one.
 */
public class WordImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String word;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getIdentifier returns 0 when no such string exists, which leaves the view with no
        // caption.
        int wordId = getResources().getIdentifier("word_" + getResources().getResourceEntryName(resId),
                "string", getContext().getPackageName());
        word = wordId == 0 ? null : getResources().getString(wordId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null) {
            // The baseline puts the text's vertical middle at the view's middle: with height 48,
            // ascent -11 and descent 3 it is (48+11-3)/2 = 28.
            canvas.drawText(word, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
