/*
 * Common base for the app's activities. It sets up the window, ends the process if the application
 * object reports it is not initialised, and reports resume and pause to StatService. It also
 * offers full-size overlay views (empty, loading, retry, network unavailable) drawn over the page
 * inside contentContainer. forceLogout clears the login and restarts the task at LoginActivity.
 */
package com.dalritro.ierp.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.me.LoginActivity;

import unnamed.AppPreferences;
import unnamed.AppUtils;

public class BaseActivity extends FragmentActivity {
	protected FrameLayout contentContainer;
	protected View emptyView;
	protected View loadingView;
	protected View netDisableView;
	protected View retryView;

	public LayoutInflater inflater;
	public MyApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				~WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature must run before any content is set, which is why it sits here ahead
		// of the subclasses' setContentView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (MyApplication) getApplication();

		// The process ends at once, so no subclass code after super.onCreate runs in that case.
		if (!app.isInitialized()) {	// 应用未初始化时直接退出
			System.exit(0);
		}

		inflater = getLayoutInflater();
	}

	/**
	 * Subclasses override these hooks to react to taps on the matching overlay; by default taps do
	 * nothing.
	 */
	protected void onNetDisableClick() {
	};

	protected void onRetryClick() {
	};

	protected void onEmptyClick() {
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * contentContainer is not assigned in this class. A subclass must set it, as BaseChildActivity
	 * does in setContentView, before any show method is called.
	 */
	protected void showEmptyView() {
		removeStateView();
		emptyView = inflater.inflate(R.layout.empty_lay, null);
		contentContainer.addView(emptyView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onEmptyClick();
			}
		});
	}

	protected void showLoadingView() {
		removeStateView();
		loadingView = inflater.inflate(R.layout.common_loading_layout, null);
		contentContainer.addView(loadingView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The empty listener makes the loading overlay take the taps, so they do not reach the
		// page below it.
		loadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	protected void showRetryView() {
		removeStateView();
		retryView = inflater.inflate(R.layout.common_retry_layout, null);
		contentContainer.addView(retryView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		retryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});
	}

	protected void showNetDisableView() {
		removeStateView();
		netDisableView = inflater.inflate(R.layout.common_netdisable_layout,
				null);
		contentContainer.addView(netDisableView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		netDisableView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNetDisableClick();
			}
		});
	}

	/**
	 * Index 0 is the page content. Every show method calls this first, so at most one overlay sits
	 * at index 1.
	 */
	public void removeStateView() {
		if (contentContainer.getChildCount() > 1) {
			contentContainer.removeViewAt(1);
		}
	}
	
	// 登录过期
	public void forceLogout(Handler handler){
		// Posting lets a background thread call this. The work runs on the handler's thread, so
		// the handler passed in must be bound to the main looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppUtils.showShortToast("登录过期，请重新登录！", BaseActivity.this);
				// The stored login is cleared before the login screen starts.
				AppPreferences.getInstance().logout();
				LoginActivity.autoJumpOnLogin = true;
				Intent loginIntent = new Intent(BaseActivity.this, LoginActivity.class);
				// 清除任务栈中的其他活动
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(loginIntent);
			}
		});
	}
}
