/*
 * Shows CourseSelectFragment in the content container, adding it only on first creation so that a
 * restored activity keeps its recreated fragment.
 */
package com.dalritro.ierp.course.courseselect;

import android.os.Bundle;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseActivity;

public class CourseSelectActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new CourseSelectFragment()).commit();
		}
	}
}
