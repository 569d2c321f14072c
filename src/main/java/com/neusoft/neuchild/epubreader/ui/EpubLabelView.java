/*
 * A TextView whose typeface is chosen by ContentMode. Both typeface fields hold Typeface.DEFAULT,
 * so every mode currently gives the same result.
 */
package com.neusoft.neuchild.epubreader.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class EpubLabelView extends TextView {

	private final Typeface appZhFontFace = Typeface.DEFAULT;
	private final Typeface appNumFontFace = appZhFontFace;
	
	public EpubLabelView(final Context context) {
		this(context, null);
	}

	public EpubLabelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置内容模式
	 * 
	 * @param pContentMode
	 *            内容模式
	 */
	public void setContentMode(final ContentMode pContentMode) {
		// A switch on a null enum throws NullPointerException, so pContentMode must not be null.
		switch (pContentMode) {
		case ZH_CN:
		case DEFAULT:
			setTypeface(appZhFontFace);
			break;
		case NUM:
		case EN:
			setTypeface(appNumFontFace);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 内容模式.
	 */
	public enum ContentMode {
		DEFAULT, ZH_CN, EN, NUM
	}
}
