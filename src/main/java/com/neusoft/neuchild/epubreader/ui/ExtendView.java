/*
 * Plain FrameLayout subclass with only the context constructor.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class ExtendView extends FrameLayout{

	public ExtendView(Context context) {
		super(context);
	}
}
