/*
 * Shows a full-screen, nine-page usage guide in a ViewPager, each page a plain view with one image
 * background. Selecting a page checks the matching dot in a RadioGroup. No page has a click
 * action, so the guide offers no exit of its own.
 */
package com.dalritro.ierp.me.guide;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalritro.ierp.R;

import java.util.ArrayList;
import java.util.List;

public class UseGuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private RadioGroup dotGroup;
	private List<View> pages = new ArrayList<View>();
	private final int[] guideImages = {
			R.drawable.use_guide_01, 
			R.drawable.use_guide_02, 
			R.drawable.use_guide_03, 
			R.drawable.use_guide_04,
			R.drawable.use_guide_05, 
			R.drawable.use_guide_06, 
			R.drawable.use_guide_07, 
			R.drawable.use_guide_08,
			R.drawable.use_guide_09};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		setContentView(R.layout.activity_use_guide);
		// Pages are built before the adapter is created, so the adapter gets the full list of
		// nine.
		initPages();
		
		pager = (ViewPager) findViewById(R.id.use_guide_viewpager);
		pager.setAdapter(new UseGuidePagerAdapter(pages));
		// addOnPageChangeListener adds this listener next to any others, where GuideActivity's
		// setOnPageChangeListener replaces the one listener.
		pager.addOnPageChangeListener(this);
		dotGroup = (RadioGroup) findViewById(R.id.guide_dot_group);
	}
	
	public class UseGuidePagerAdapter extends PagerAdapter {
		private List<View> pageViews;

		public UseGuidePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added and returned, so isViewFromObject can match it by
			// identity.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

	}
	private void updateDot(int position) {
		// The dot index equals the page index, so the group needs at least nine RadioButton
		// children or the cast fails on a null.
		RadioButton dot = (RadioButton) dotGroup.getChildAt(position);
		int id = dot.getId();

		dotGroup.check(id);
	}

	private void initPages() {
		View page = null;
		for (int i = 0; i < guideImages.length; i++) {
			// Every page is a bare View whose background is the matching guide image, in array
			// order.
			page = new View(this);
			page.setBackgroundResource(guideImages[i]);
			pages.add(page);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		updateDot(arg0);
	};
}
