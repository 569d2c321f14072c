/*
 * Gives second-level screens a shared top bar with a title, a left button and two right buttons.
 * Every setContentView overload ends in the two-argument one. It loads the frame layout, sets
 * contentContainer, places the given view inside it and wires the buttons to hooks that subclasses
 * can override. Subclasses must therefore call setContentView before they touch any of the bar
 * fields.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.R;

/**
 * 二级或以下的界面的标准基类。含自定义标题
 */
public abstract class BaseChildActivity extends BaseActivity {

	private TextView titleView = null;

	public ImageView rightButton = null;

	protected ImageView leftButton;
	
	protected Button rightTextButton = null;
	
	protected View topBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates without a parent and passes the view on, so all overloads share one path.
		setContentView(inflater.inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The frame layout becomes the real content, and the caller's view is added as child 0,
		// which removeStateView in the base relies on.
		super.setContentView(R.layout.activity_base_child_layout);
		contentContainer = (FrameLayout) findViewById(R.id.content);
		contentContainer.addView(view);

		leftButton = (ImageView) findViewById(R.id.base_topbar_left_btn);
		topBar = findViewById(R.id.topbar);
		titleView = (TextView) findViewById(R.id.base_topbar_title);

		rightButton = (ImageView) findViewById(R.id.base_topbar_right_btn);
		rightTextButton = (Button)findViewById(R.id.base_topbar_right_normal_btn);
		rightTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRightTextClick();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightButtonClick();
			}
		});

		// onLeftButtonClick runs first, then the screen closes unless shouldFinishOnBack returns
		// false. A subclass that sets its own listener bypasses both.
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLeftButtonClick();
				if (shouldFinishOnBack()) {
					BaseChildActivity.this.finish();
				}
			}
		});
	}

	public void showRightButton(){
		this.rightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonImage(int resId){
        rightButton.setImageResource(resId);
    }

    public void showRightTextButton(){
        rightTextButton.setVisibility(View.VISIBLE);
    }
    
    public void hideRightTextButton(){
    	rightTextButton.setVisibility(View.GONE);
    }

    public void setRightTextButtonText(String text){
        rightTextButton.setText(text);
    }

    public void setRightTextButtonTextRes(int resId){
        rightTextButton.setText(getResources().getString(resId));
    }

	/**
	 * Updates both the bar text and the activity title.
	 */
	public void setTitleText(String title) {
		titleView.setText(title);
		setTitle(title);
	}

	protected void setTitleRes(int resId) {
		setTitleText(getResources().getString(resId));
	}

	// 右侧按钮
	public void onRightButtonClick() {
	};

	// 左上按钮点击回调
	protected void onLeftButtonClick() {
		
	}

	// 返回 false 时左上按钮不关闭界面
	protected boolean shouldFinishOnBack() {
		return true;
	}
	
	public void onRightTextClick() {
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
