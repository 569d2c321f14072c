/*
 * Fragment whose whole view is a single button labelled test1, and which prints a line to standard
 * output when its view is created.
 */
package com.dalritro.ierp.special;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Test1 extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText("test1");
		// Printed each time the view is created.
		System.out.println("ININININININI");
		return button;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
