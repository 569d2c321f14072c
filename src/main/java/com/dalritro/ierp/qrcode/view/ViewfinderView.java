/*
 * Draws the overlay that sits on the camera preview, using the framing rectangle that
 * CameraManager gives on every draw. Four mask rectangles cover everything outside the frame. If a
 * result bitmap is set, the mask takes the result colour and the bitmap is drawn inside the frame.
 * Otherwise the view draws green corner brackets, a moving scan line, a hint text below the frame
 * and the candidate points passed in through addPossibleResultPoint. It then asks for the frame
 * area to be redrawn 10 ms later, which keeps the animation running. Each candidate point is drawn
 * once at full size and then once more, half-size and half-transparent, on the next draw.
 */
package com.dalritro.ierp.qrcode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dalritro.ierp.R;

import java.util.Collection;
import java.util.HashSet;

import unnamed.CameraManager;
import com.google.zxing.ResultPoint;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 * 
 * 相机预览上覆盖的一个视图，它在视图中添加了取景框矩形和外部的部分透明
 * ，以及激光扫描仪动画和结果点。
 */
public final class ViewfinderView extends View {

	/**
	 * Delay in milliseconds before the frame area is redrawn. With SCAN_LINE_STEP of 5 this moves
	 * the scan line about 5 px every 10 ms.
	 */
	private static final long ANIMATION_DELAY = 10L;

	/**
	 * Raw pixels, not scaled by density, while cornerLength is scaled.
	 */
	private static final int CORNER_THICKNESS = 10;
	/**
	 * Length of each corner arm, 20 dp in pixels. For example, density 3 gives 10 * 2 * 3 = 60 px.
	 */
	private int cornerLength;
	private static final int SCAN_LINE_STEP = 5;
	private static final int SCANNER_MARGIN = 5;
	private static final int OPAQUE_ALPHA = 255;
	private static final int POSSIBLE_POINT_RADIUS = 6;
	
	
	/**
	 * Static, so all instances share it, and each constructor overwrites it with its own display
	 * density.
	 */
	private static float density;

	/**
	 * 提示文字的大小,单位dp
	 */
	private static final int TEXT_SIZE_DP = 16;
	/**
	 * 提示文字距离扫描框的偏移量,单位dp
	 */
	private static final int TEXT_OFFSET_DP = 30;
	
	
	private Paint paint;
	/**
	 *	返回的位图
	 */
	private Bitmap resultBitmap;
	/**
	 * 	取景框外部遮罩颜色
	 */
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	/**
	 * 可能的结果点
	 */
	private Collection<ResultPoint> possibleResultPoints;
	private Collection<ResultPoint> lastResultPoints;
	/**
	 * 构造一个携带特定属性的视图。
	 * 
	 * @param context
	 *            视图运行在全局信息中的接口
	 * @param attrs
	 *            一组属性(这里不使用)
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
		
		density = res.getDisplayMetrics().density;
		
		cornerLength = (int) (CORNER_THICKNESS * 2f * density);
		
		paint = new Paint();	
		maskColor = res.getColor(R.color.viewfinder_mask);
		resultColor = res.getColor(R.color.result_view);
		resultPointColor = res.getColor(R.color.possible_result_points);
		// Starts with capacity 5. onDraw replaces this set with a fresh one each time it draws
		// points.
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}
	
	/**
	 * Makes sure the scan line's start position is taken from the frame only on the first draw.
	 */
	boolean boundsInitialized;

	private int scanLineY;
	
	private int frameBottom;

	@Override
	public void onDraw(Canvas canvas) {
		// CameraManager is initialised again on every draw, before get() is called.
		CameraManager.init(getContext());
		//取景框的边界
		Rect frame = CameraManager.get().getFramingRect();
		// Later draws keep advancing scanLineY from wherever the last draw left it.
		if (!boundsInitialized) {
			boundsInitialized = true;
			
			scanLineY = frame.top;
			
			frameBottom = frame.bottom;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		//画了四个矩形来覆盖取景器之外的所有情况。
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Top band, left strip, right strip from frame.right + 1, and bottom band from
		// frame.bottom + 1. Together they leave the frame, edges included, uncovered.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		if (resultBitmap != null) {
			// 绘制结果位图
			paint.setAlpha(OPAQUE_ALPHA);
			// Alpha is forced to opaque after the mask colour so the bitmap is not drawn with a
			// faded paint.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			paint.setColor(Color.GREEN);
			//以下4段代码画4个角
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, 
					frame.top + CORNER_THICKNESS, paint);
			// Each corner is two overlapping rectangles: a horizontal arm cornerLength wide and
			// CORNER_THICKNESS tall, and a vertical arm the other way round.
			canvas.drawRect(frame.left, frame.top, frame.left + CORNER_THICKNESS, 
					frame.top + cornerLength, paint);
			
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, 
					frame.top + CORNER_THICKNESS, paint);
			canvas.drawRect(frame.right - CORNER_THICKNESS, frame.top, frame.right, 
					frame.top + cornerLength, paint);
			
			canvas.drawRect(frame.left, frame.bottom - CORNER_THICKNESS, frame.left + cornerLength, 
					frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + CORNER_THICKNESS, 
					frame.bottom, paint);
			
			canvas.drawRect(frame.right - cornerLength, frame.bottom - CORNER_THICKNESS, 
					frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - CORNER_THICKNESS, frame.bottom - cornerLength, 
					frame.right, frame.bottom, paint);
			
			
			//画扫描线
			scanLineY += SCAN_LINE_STEP;
			// Wraps the line back to the top. For example, with top 100 and bottom 400 the line
			// moves 105, 110 and so on, and on reaching 400 it restarts at 100.
			if(scanLineY >= frame.bottom){
				scanLineY = frame.top;
			}
			// The line is 6 px tall, centred on scanLineY, and inset SCANNER_MARGIN px from each
			// side of the frame.
			canvas.drawRect(frame.left +SCANNER_MARGIN, scanLineY - 3, frame.right - SCANNER_MARGIN, 
					scanLineY + 3, paint);
			
			
			paint.setColor(Color.WHITE);
           
         
            paint.setTextSize(TEXT_SIZE_DP * density);
            // Set after setColor because setColor also replaces the paint's alpha; 0x80 makes the
            // text half transparent.
            paint.setAlpha(0x80);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            String TEXT = getResources().getString(R.string.scan_text);
            // Centres the text under the frame. For example, a frame from 100 to 500 with text 200
            // px wide puts x at 100 + (400 - 200) / 2 = 200. The baseline sits 30 dp below the
            // frame.
            int textWdith = (int)paint.measureText(TEXT);
            canvas.drawText(getResources().getString(R.string.scan_text),(frame.right - frame.left - textWdith)/2 + frame.left,
                    frame.bottom + (float) TEXT_OFFSET_DP * density, paint);

			// Takes a snapshot of both sets. When new points exist, a fresh set receives later
			// additions and the drawn set becomes lastResultPoints, to be shown faded on the next
			// draw. With no new points, lastResultPoints is cleared so the faded points disappear
			// after one draw.
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = lastResultPoints;
			if (currentPossible.isEmpty()) {
				lastResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<ResultPoint>(5);
				lastResultPoints = currentPossible;
				paint.setAlpha(OPAQUE_ALPHA);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offsets from the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), POSSIBLE_POINT_RADIUS, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(OPAQUE_ALPHA / 2);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top
							+ point.getY(), POSSIBLE_POINT_RADIUS / 2, paint);
				}
			}

			// 只需要在取景器边界内刷新
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);

		}
	}

	/**
	 * Invalidating draws the animated branch again, which restarts the redraw loop.
	 */
	public void clearResultBitmap(){
		resultBitmap = null;

		invalidate();
	}
	
	/**
	 * After the next draw no further redraw is posted until the bitmap is cleared.
	 */
	public void setResultBitmap(Bitmap resultBitmap){
		this.resultBitmap = resultBitmap;
		invalidate();
	}
	
	/**
	 * 添加可能的结果点
	 * @param point
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		// Nothing is drawn until the next onDraw, which moves the point to lastResultPoints.
		possibleResultPoints.add(point);
	}

}
