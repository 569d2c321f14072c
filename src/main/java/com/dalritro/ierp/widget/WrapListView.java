/*
 * A ListView that keeps the height ListView measures but, when its width is wrap_content, takes
 * the width of its widest adapter item.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class WrapListView extends ListView {

    /**
     * There is no Context-only constructor; both constructors need an AttributeSet.
     */
    public WrapListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WrapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = getMeasuredHeight();

        int widthSpec_mode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec_size = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpec;
        //获取测量模式
        if (widthSpec_mode == MeasureSpec.EXACTLY) {
            //精确值模式，直接使用给定的宽度
            widthSpec = widthSpec_size;
        } else if (widthSpec_mode == MeasureSpec.AT_MOST) {
            //最大值模式，当宽度设置为wrap_content时，取子项中最大的宽度
            // The items come from the adapter, since the first pass has no child views yet.
            ListAdapter adapter = getAdapter();
            // A null adapter counts as zero items and gives width 0.
            int count = adapter == null ? 0 : adapter.getCount();
            int tempWidth = 0;
            int itemWidth;

            for (int index = 0; index < count; index++) {
                // Each item is built fresh, with no recycled view, on every measure pass; items
                // 120, 200 and 150 wide give a width of 200.
                View item = adapter.getView(index, null, this);
                if (item.getLayoutParams() == null) {
                    item.setLayoutParams(generateDefaultLayoutParams());
                }

                measureChild(item, widthMeasureSpec, heightMeasureSpec);
                itemWidth = item.getMeasuredWidth();
                tempWidth = Math.max(tempWidth, itemWidth);
            }
            widthSpec = tempWidth;
        } else {
            // An UNSPECIFIED width spec gives width 0.
            widthSpec = 0;
        }

        setMeasuredDimension(widthSpec, measuredHeight);
    }

}
