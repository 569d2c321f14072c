/*
 * Screen for the user's orders: it sets the content layout and places a TopicOrderFragment, which
 * lists purchased topics, into its content container.
 */
package com.dalritro.ierp.me.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildActivity;

public class OrderActivity extends BaseChildActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		setTitleText("我的订单");
		FragmentManager fm = getSupportFragmentManager();
		// Adds a fresh TopicOrderFragment to the content container on first creation.
		if (savedInstanceState == null) {
			fm.beginTransaction().add(R.id.content, new TopicOrderFragment()).commit();
		}
	}
}
