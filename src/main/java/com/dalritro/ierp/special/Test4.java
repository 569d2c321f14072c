/*
 * Content fragment that, once the activity exists, adds a button labelled test4 as its content and
 * hands its clicks to Test4ClickListener with this fragment.
 */
package com.dalritro.ierp.special;

import android.os.Bundle;
import android.widget.Button;

import com.dalritro.ierp.frame.BaseContentFragment;

import unnamed.Test4ClickListener;

public class Test4 extends BaseContentFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button button = new Button(activity);
		button.setText("test4");
		addContentView(button);
		button.setOnClickListener(new Test4ClickListener(this));
	}
}
