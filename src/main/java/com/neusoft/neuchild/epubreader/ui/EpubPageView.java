/*
 * Draws a reader page with a status overlay over its children: battery level and clock along the
 * bottom, the chapter title along the top, and a version notice beside the clock. Battery and time
 * updates arrive through two broadcast receivers registered only while the view is attached, and
 * each update triggers a redraw. Text size follows the battery icon's scaled height. Each overlay
 * rectangle is computed from the view size at its first draw and reused afterwards.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.widget.FrameLayout;

import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;
import com.neusoft.neuchild.epubreader.util.UIHelper;
import com.neusoft.neuchild.epubreader.util.Utils;

public class EpubPageView extends FrameLayout {

    private final BatteryView batteryView;
    private final TextBoxView timeView;
    private final TextBoxView chapterNameView;
    private final TextBoxView versionView;
    private final TextBoxView chapterPageView;

    private boolean isShow = true;

    private Rect batteryRect = null,
            timeRect = null,
            cpRect = null,
            ctRect = null,
            verRect = null;

    private String chapterTitle;
    private int chapterPage,
            batteryLeft,
            batteryTop,
            timeSize;

    /**
     * The initial color comes from the current background style; setStatusColor later replaces it
     * on the text paints and the battery.
     */
    private int statusColor = EpubReaderSetting.getInstance().getCurrentBackgroundStyle().headerColor;

    /**
     * Field initializers run before the constructor body, so these paddings are ready when the
     * constructor converts them to pixels.
     */
    float leftPading = EpubReaderSetting.getInstance().getLeftPading();
    float topPading =  EpubReaderSetting.getInstance().getHeaderPading();


    public EpubPageView(Context context) {
        super(context);

        // batteryLeft is the left inset in pixels; batteryTop is the height of the bottom and top
        // bands the battery and title are centered in.
        batteryLeft = UIHelper.dip2px(context,leftPading);
        batteryTop = UIHelper.dip2px(context,topPading);

        batteryView = new BatteryView(getContext());
        // Densities above 2.5 use 0.8, and densities above 0.5 up to 2.5 use 0.85; lower densities
        // keep the battery view's default scale.
        if(UIHelper.getDensity(context) > 2.5)
            batteryView.setScale(0.8f);
        else if((UIHelper.getDensity(context) > 1.5))
            batteryView.setScale(0.85f);
        else  if((UIHelper.getDensity(context) > 0.5)) {
            batteryView.setScale(0.85f);
        }


        // All overlay text uses this pixel size, four more than the scaled battery height.
        timeSize = batteryView.getScaledHeight() + 4;

        timeView = new TextBoxView(getContext());
        timeView.getPaint().setSubpixelText(true);
        timeView.getPaint().setTextSize(timeSize);
        timeView.getPaint().setAntiAlias(true);
        timeView.getPaint().setColor(statusColor);

        batteryView.setColor(statusColor);

        chapterNameView = new TextBoxView(getContext());
        chapterNameView.getPaint().setSubpixelText(true);
        chapterNameView.getPaint().setAntiAlias(true);
        chapterNameView.getPaint().setTextSize(timeSize);
        chapterNameView.getPaint().setColor(statusColor);

        chapterNameView.setHorizontalType(3);

        versionView = new TextBoxView(getContext());
        versionView.getPaint().setSubpixelText(true);
        versionView.getPaint().setAntiAlias(true);
        versionView.getPaint().setTextSize(timeSize);
        versionView.getPaint().setColor(statusColor);

        versionView.setHorizontalType(3);


        chapterPageView = new TextBoxView(getContext());
        chapterPageView.getPaint().setSubpixelText(true);
        chapterPageView.getPaint().setAntiAlias(true);
        chapterPageView.getPaint().setTextSize(timeSize);
        chapterPageView.setHorizontalType(3);
        chapterPageView.getPaint().setColor(statusColor);

        // A FrameLayout skips its own drawing by default; clearing willNotDraw makes the draw
        // override run so the overlay is painted.
        setWillNotDraw(false);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
    }

    BroadcastReceiver batteryLevelRcvr = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // The raw level extra, or 0 if it is absent, goes to the battery view.
                final int level = intent.getIntExtra("level", 0);
                final int scale = intent.getIntExtra("scale", 100);
                setBatLevel(level);
            }
        }
    };

    /**
     * Fires on each ACTION_TIME_TICK, once a minute, to refresh the clock.
     */
    BroadcastReceiver systemTimeRcvr = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            setTime();
        }
    };

    private String getSystemTime() {
        String timeStr ;
        // Follows the system's 12- or 24-hour setting; the 12-hour pattern shows no AM/PM marker.
        if (DateFormat.is24HourFormat(getContext())) {
            timeStr = (String) DateFormat.format("kk:mm", System.currentTimeMillis());
        } else
            timeStr = (String) DateFormat.format("hh:mm", System.currentTimeMillis());

        return timeStr;
    }

    protected void setBatLevel(int level) {
        batteryView.setBatterLevel(level);
        invalidate();
    }

    protected void setTime() {
        timeView.setText(getSystemTime());
        invalidate();
    }

    public void setChapterPageAndTitle(int _chapterPage, int _totalPage, String _chapterTitle) {
        this.chapterPage = _chapterPage;
        // Page 0 blanks the title; any other page shows the given title.
        if(chapterPage == 0)
            this.chapterTitle = "";
        else
            this.chapterTitle = _chapterTitle;
        this.chapterNameView.setText(this.chapterTitle);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isShow)
            return;
        // Computed on the first draw from the laid-out height. Example: height 1000, batteryTop 40
        // and scaled battery height 20 give top 1000 - 40 + 10 = 970, centering the icon in the
        // bottom 40-pixel band.
        if (batteryRect == null) {
            int left = batteryLeft,
                    top = getHeight() - batteryTop + (batteryTop - batteryView.getScaledHeight()) / 2;

            batteryRect = new Rect(left, top, left + batteryView.getScaledWidth(), getHeight());
        }

        batteryView.setBounds(batteryRect);
        batteryView.draw(canvas);

        if (timeRect == null) {
            // The clock starts 10 pixels right of the battery, one pixel lower, in a
            // 100-pixel-wide box.
            int left = batteryRect.right + 10,
                    top = batteryRect.top + 1;

            timeRect = new Rect(left, top, left + 100, getHeight());

        }

        timeView.setBounds(timeRect);
        timeView.draw(canvas);

        if (verRect == null) {
            // The version text spans from 120 pixels right of the battery to 70 pixels short of
            // the right edge.
            int left = batteryRect.right + 120,
                    top = batteryRect.top + 5;

            verRect = new Rect(left, top, getWidth() - 70, getHeight());

        }

        versionView.setBounds(verRect);
        versionView.draw(canvas);

        // Empty once the engine is activated; the text is set after this draw, so a change appears
        // on the next redraw.
        versionView.setText(Utils.isEpubActivate(this.getContext()) ?"":"当前Epub引擎版本：测试版V1.1");

        if (cpRect == null) {
            int top = timeRect.top,
                    left = getWidth() - 300;
            cpRect = new Rect(left, top, getWidth() - batteryLeft, getHeight());
        }

        if (ctRect == null) {
            // The title's top uses the same offset within its band as the battery, but measured
            // from the top edge; it spans from the left edge to the right inset.
            int ctop = (batteryTop - batteryView.getScaledHeight()) / 2;

            ctRect = new Rect(0, ctop, getWidth() - batteryLeft, timeSize + 5);
        }

        chapterNameView.setBounds(ctRect);
        chapterNameView.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level right away,
        // and setTime fills the clock without waiting for the first tick.
        getContext().registerReceiver(batteryLevelRcvr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        getContext().registerReceiver(systemTimeRcvr, new IntentFilter(Intent.ACTION_TIME_TICK));
        setTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both receivers registered on attach, so no broadcasts reach a detached view.
        getContext().unregisterReceiver(batteryLevelRcvr);
        getContext().unregisterReceiver(systemTimeRcvr);
    }

    public void setShowStatus(boolean isShow) {
        // Takes effect on the next draw, since this method does not invalidate.
        this.isShow = isShow;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
        timeView.getPaint().setColor( this.statusColor );
        batteryView.setColor(this.statusColor);
        chapterNameView.getPaint().setColor(this.statusColor);
        chapterPageView.getPaint().setColor(this.statusColor);
        invalidate();
    }
}
