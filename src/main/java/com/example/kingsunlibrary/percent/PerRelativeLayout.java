/*
 * A RelativeLayout that adds no behaviour of its own and passes each constructor straight through.
 */
package com.example.kingsunlibrary.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 点读页的栏目布局（RelativeLayout）
 */
public class PerRelativeLayout extends RelativeLayout {

    public PerRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor when the view appears in XML.
     */
    public PerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
