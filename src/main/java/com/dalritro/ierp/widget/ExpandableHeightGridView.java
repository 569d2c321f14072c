/*
 * A GridView that, while expandable, measures itself to the height of all its rows instead of the
 * height its parent offers, so every row is shown when it sits inside a scrolling container.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 可展开的GridView：展开时按全部内容的高度进行测量。
 */
public class ExpandableHeightGridView extends GridView
{

    /**
     * Package-private and true by default; onMeasure checks it through isExpandable on every pass.
     */
    boolean expandable = true;

    public ExpandableHeightGridView(Context context)
    {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public boolean isExpandable()
    {
        return expandable;
    }


    /**
     * 展开时用最大的高度上限测量，并把测得的高度写入布局参数。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        if (isExpandable())
        {
            // Calculate entire height by providing a very large height hint.
            // View.MEASURED_SIZE_MASK represents the largest height possible.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);

            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params makes later layout passes keep the
            // full height.
            params.height = getMeasuredHeight();
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
