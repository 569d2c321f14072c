/*
 * Draws a round button on a SurfaceView from a background thread that repaints the whole surface
 * in a loop. Styled XML attributes set the colours, text, line width, ratio and the two frame
 * intervals once, during construction. surfaceCreated starts a thread running drawLoop, which
 * paints the background, circle, centred text and then the ButtonDrawer, and sleeps timeGap
 * milliseconds per frame; surfaceDestroyed clears running to end the loop. Touch handling on the
 * UI thread swaps the colour and timeGap fields that the loop reads, so a press both recolours the
 * button and shortens its repaint interval.
 */
package com.renrevex.circlebuttonlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalritro.ierp.R;

import unnamed.ButtonDrawer;

public class CircleButtonView extends SurfaceView implements SurfaceHolder.Callback{
    private SurfaceHolder holder;
    private Paint circlePaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private boolean running;
    private int normalTimeGap;
    private int pressTimeGap;
    /**
     * Milliseconds the draw thread sleeps per frame; holds either normalTimeGap or pressTimeGap
     * once attributes are read.
     */
    private int timeGap=100;
    private int normalColor;
    private int pressColor;
    private String text="";

    private ButtonDrawer buttonDrawer;




    public CircleButtonView(Context context) {
        this(context, null);
    }

    public CircleButtonView(Context context,
                            AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButtonView(Context context,
                            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        running=true;

        initAttributes(attrs);

    }

    private void initAttributes(AttributeSet attrs){
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.DXHCircleButtonView);
        int backgroundColor=attributes.getColor(R.styleable.DXHCircleButtonView_backgroundColor,Color.WHITE);
        normalColor=attributes.getColor(R.styleable.DXHCircleButtonView_normalColor,Color.BLUE);
        pressColor=attributes.getColor(R.styleable.DXHCircleButtonView_pressColor,Color.RED);
        int textColor=attributes.getColor(R.styleable.DXHCircleButtonView_textColor,Color.WHITE);
        // getString yields null when the attribute is missing; drawText then draws nothing.
        text=attributes.getString(R.styleable.DXHCircleButtonView_text);
        int textSize=attributes.getDimensionPixelSize(R.styleable.DXHCircleButtonView_textSize,20);
        float s=attributes.getFloat(R.styleable.DXHCircleButtonView_circleRaiusRatio,0.3f);
        int lineWidth=attributes.getDimensionPixelSize(R.styleable.DXHCircleButtonView_lineWidth,2);
        normalTimeGap=attributes.getInt(R.styleable.DXHCircleButtonView_normalTimeGap,100);
        pressTimeGap=attributes.getInt(R.styleable.DXHCircleButtonView_pressTimeGap,10);
        boolean zorderonTop=attributes.getBoolean(R.styleable.DXHCircleButtonView_setZOrderOnTop,true);
        timeGap=normalTimeGap;

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(normalColor);//设置画笔颜色
        circlePaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);//设置画笔颜色

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);//设置画笔颜色
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        buttonDrawer=new ButtonDrawer(this,lineWidth,normalColor,s);


        // Registering the callback is what starts drawing: without it surfaceCreated never runs
        // and no frame is painted.
        holder = getHolder();
        holder.addCallback(this);
        this.setZOrderOnTop(zorderonTop);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture, so the
        // matching ACTION_UP arrives to restore the normal colour and interval.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                circlePaint.setColor(pressColor);

                buttonDrawer.setColor(pressColor);

                timeGap=pressTimeGap;

                return true;
            case MotionEvent.ACTION_UP:
                circlePaint.setColor(normalColor);
                buttonDrawer.setColor(normalColor);
                timeGap=normalTimeGap;
                return true;
            default:
                // Other actions leave colour and interval as they are.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new thread; an earlier one stops only after
        // surfaceDestroyed has cleared running.
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawLoop();
            }
        }).start();

    }

    private void drawText(Canvas mCanvas,String text){

        if(text==null){
            return;
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Height spans from top to descent; with top -28 and descent 7 it is 35.
        int mTextHeight = (int)Math.ceil(fm.descent - fm.top);

        int mTextWidth = (int)textPaint.measureText(text);
        float baseLine = fm.ascent;

        // 计算x,y坐标，用于文字绘画的起始坐标(左下角)
        int x = (getWidth() - mTextWidth)/2;
        // The vertical position uses the width because onMeasure makes the view square. Ascent is
        // negative, so subtracting it moves the baseline down: width 200, text height 35 and
        // ascent -24 give 165/2 = 82 in int division, plus 24, so 106.
        float y = (getWidth() - mTextHeight)/2-baseLine;

        mCanvas.drawText(text, x, y, textPaint);
    }

    private void drawLoop(){
        running = true;
        while(running) {
            // Locking on the holder keeps each frame's lock, draw and post together.
            synchronized(holder) {
                Canvas canvas = null;
                try {
                    canvas = holder.lockCanvas();
                    // With a 200-pixel view the radius is 60, centred at (100,100).
                    double radius = getWidth() * 0.3;
                    int radiusInt = (int) radius;
                    int x = getWidth() / 2;
                    int y = getHeight() / 2;


                    // Filling the whole surface first covers whatever the locked canvas held from
                    // earlier frames.
                    canvas.drawRect(new Rect(0,0,getWidth(),getHeight()),backgroundPaint);


                    canvas.drawCircle(x, y, radiusInt, circlePaint);


                    drawText(canvas,text);

                    buttonDrawer.draw(canvas);

                    // The sleep happens before the post in finally, so it sets the frame interval:
                    // with the defaults about 10 frames a second normally and up to 100 while
                    // pressed.
                    Thread.sleep(timeGap);

                } catch (Exception e) {
                    // a failed frame is skipped; the loop goes on
                }
            finally {
                    // lockCanvas can return null when the surface is not ready; the draw then
                    // throws inside the try, and only a real canvas is posted.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Ends the loop after its current frame; the drawing thread is not joined here.
        running = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // The measured height is the resolved width, so the view is always square; the resolved
        // height is not used.
        setMeasuredDimension(width, width);
    }

}
