/*
 * A full-screen viewer that pages through the image paths given in the "image" intent extra,
 * starting at the "pos" index. One PhotoView per path is built up front and handed to a pager
 * adapter that only attaches and detaches these views. A "n/total" label is kept in step through
 * the page-selected callback.
 */
package com.dalritro.ierp.question;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalritro.ierp.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import unnamed.AppUtils;

// 图片查看
public class ImageScanActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private PhotoViewPager viewPager;// 页卡内容
	private List<View> pageViews;
	private List<String> imagePaths;
	private TextView positionText;
	private View backButton;
	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageViews = new ArrayList<View>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_scan);

		viewPager = (PhotoViewPager) findViewById(R.id.guide_viewpager);
		positionText = (TextView) findViewById(R.id.image_scan_image_pos);
		backButton = findViewById(R.id.image_scan_back_btn);
		imagePaths = getIntent().getStringArrayListExtra("image");
		// Without the "pos" extra the default is the field's initial value, 0.
		currentPosition = getIntent().getIntExtra("pos", currentPosition);
		// The views must exist before the adapter is built, because getCount reads this same list.
		loadPageViews();
		viewPager.setAdapter(new ImagePagerAdapter(pageViews));
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPosition);
		// The label is set directly here instead of waiting for a page-selection callback for the
		// starting page.
		updatePositionText(currentPosition);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void updatePositionText(int pos) {
		// Positions are zero-based and shown one-based. For example, position 0 of 3 images shows
		// "1/3".
		positionText.setText((pos + 1) + "/" + imagePaths.size());
	}

	private void loadPageViews(){
		for(String s : imagePaths) {
			PhotoView imageView = new PhotoView(this);
			AppUtils.displayImage(s, imageView);
			pageViews.add(imageView);
		}
	}

	/**
	 * Works on views built in advance. instantiateItem returns the view itself as the page key, so
	 * isViewFromObject compares by identity.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private List<View> views;

		public ImagePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view stays in the list, so it can be attached again when the page comes back.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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
		updatePositionText(arg0);
	}
}
