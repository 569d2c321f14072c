/*
 * Shows a full-screen first-run guide of four image pages in a ViewPager, with a RadioGroup of
 * dots that tracks the current page. Only the last page takes clicks. A click stores the app's
 * version code under "init_version", opens IERPActivity and closes the guide. The adapter keeps
 * the same prebuilt page views and adds and removes them as the pager asks.
 */
package com.dalritro.ierp.me.guide;

import android.content.Intent;
import android.content.pm.PackageInfo;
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

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppUtils;

/**
 * GuideActivity.java
 * 显示四页ViewPager，可进行页面切换，当进入最后一个页面后，单击该页跳转至IERPActivity。
 */
public class GuideActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private RadioGroup dotGroup;
	private ViewPager pager;
	
	private List<View> pages = new ArrayList<View>();
	private final int[] guideImages = new int[] {
		R.drawable.guide01,
		R.drawable.guide02,
		R.drawable.guide03,
		R.drawable.guide04
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.activity_guide);
		
		pager = (ViewPager) findViewById(R.id.guide_viewpager);
		dotGroup = (RadioGroup) findViewById(R.id.guide_dot_group);
		dotGroup.setEnabled(false);
		
		// init the pages, and inflate all the images from its DrawId.
		initPages();

		// initPages has already filled the list, so the adapter sees all four pages from the
		// start.
		pager.setAdapter(new GuidePagerAdapter(pages));
		pager.setOnPageChangeListener(this);
	}
	
	public class GuidePagerAdapter extends PagerAdapter {
		
		private List<View> pageViews;

		public GuidePagerAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// The stored view is both added and returned as the page key, which is why
			// isViewFromObject compares by identity.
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

	/**
	 * 页面数据加载。
	 */
	private void initPages() {
		View page = null;
		for (int i = 0; i < guideImages.length; i++) {
			// The last page is inflated from guide_lay and given the click that leaves the guide;
			// earlier pages are plain views with only a background.
			if (i == guideImages.length - 1) {

				page = View.inflate(this, R.layout.guide_lay, null);
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterApp();
					}
				});
			} else {
				page = new View(this);
			}
			page.setBackgroundResource(guideImages[i]);
			pages.add(page);
		}
	}
	
	/**
	 * 更新dot点。
	 * @param position
	 */
	private void updateDot(int position) {
		
		// Page position maps to the dot at the same child index, so the group needs at least as
		// many RadioButton children as there are pages.
		RadioButton dot = (RadioButton) dotGroup.getChildAt(position);
		int id = dot.getId();
		
		dotGroup.check(id);
	}

	/**
	 * 点击最后一页出发该方法，把当前版本记录在配置文件中，并进入IERPActivity。
	 */
	private void enterApp() {
		//将当前版本记录至配置文件中
		PackageInfo packageInfo = AppUtils.getPackageInfo2(this);
		// The current versionCode is stored as an Integer preference before leaving.
		AppPreferences.putPref(this, "init_version", Integer.valueOf(packageInfo.versionCode));
		
		Intent intent = new Intent(this, IERPActivity.class);
		startActivity(intent);
		// Finishing keeps the back button from returning to the guide.
		finish();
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
