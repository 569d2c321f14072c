/*
 * Fragment whose whole view is a single button labelled test2, with no listener attached.
 */
package com.dalritro.ierp.special;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Test2 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText("test2");
		return button;
	}
}
