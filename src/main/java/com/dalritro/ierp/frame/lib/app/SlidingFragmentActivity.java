/*
 * Makes a SlidingMenu the real content of the activity and sends the setContentView overloads to
 * its sliding content layer. setBehindContentView fills the menu layer. slidingMenu is created in
 * onCreate, so these setters only work after super.onCreate has run.
 */
package com.dalritro.ierp.frame.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dalritro.ierp.frame.lib.SlidingMenu;

/**
 * 带侧滑菜单的FragmentActivity：setBehindContentView设置菜单视图，setContentView设置滑动的内容视图。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Calls super directly because this class's own setContentView overrides would put the
		// menu inside itself.
		super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated with slidingMenu as parent only to resolve its layout params; it
		// is not attached here.
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The given params are not passed on; setContent always adds the view with MATCH_PARENT.
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	/** 收起菜单，显示内容 */
	public void showContent() {
		slidingMenu.showContent();
	}
}
