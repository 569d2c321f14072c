/*
 * Content fragment that, once the activity exists, adds a button labelled test5 as its content and
 * hands its clicks to Test5ClickListener with this fragment.
 */
package com.dalritro.ierp.special;

import android.os.Bundle;
import android.widget.Button;

import com.dalritro.ierp.frame.BaseContentFragment;

import unnamed.Test5ClickListener;

public class Test5 extends BaseContentFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button button = new Button(activity);
		button.setText("test5");
		addContentView(button);
		button.setOnClickListener(new Test5ClickListener(this));
	}
}
