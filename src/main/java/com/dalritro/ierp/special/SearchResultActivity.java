/*
 * Activity that only shows the search result layout and has no logic of its own.
 */
package com.dalritro.ierp.special;

import android.app.Activity;
import android.os.Bundle;

import com.dalritro.ierp.R;

public class SearchResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
	}

}
