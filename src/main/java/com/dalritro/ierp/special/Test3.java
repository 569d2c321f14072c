package com.dalritro.ierp.special;

import android.os.Bundle;
import android.widget.Button;

import com.dalritro.ierp.frame.BaseContentFragment;

/**
 * Sets its button through addContentView after super.onActivityCreated, as SpecialFragment does
 * with its root.
 */
public class Test3 extends BaseContentFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button button = new Button(activity);
		button.setText("test3");
		addContentView(button);
	}
}
