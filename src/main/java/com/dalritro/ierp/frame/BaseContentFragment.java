/*
 * Builds a fragment screen from a shared layout that has a top bar (back button, title, optional
 * right button) above a content frame, and hands that frame to BaseFragment as the container for
 * status overlays. onCreate caches the host activity, onCreateView inflates the layout and looks
 * up the views, and onActivityCreated wires the clicks, so the view fields are null until
 * onCreateView has run. Subclasses add their UI through addContentView and react through
 * onRightButtonClick and goBack.
 */
package com.dalritro.ierp.frame;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.R;

/**
 * 基础fragment
 */
public class BaseContentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 背景视图
     */
    public FrameLayout bgLayout;
    /**
     * 内容视图
     */
    public FrameLayout content;
    /**
     * 返回按钮
     */
    public ImageView backButton;
    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 右边按钮
     */
    public ImageView rightButton;

    private Dialog progressDialog;

    public View rootView;
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that showProgress has a context for its dialog; this is the activity the
        // fragment was attached to when created.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater does not apply the layout root's params; the
        // fragment framework attaches the returned view to its container.
        rootView = inflater.inflate(R.layout.base_content_fragment, null);
        titleView = (TextView) rootView.findViewById(R.id.base_topbar_title);
        content = (FrameLayout) rootView.findViewById(R.id.base_content);
        rightButton = (ImageView) rootView.findViewById(R.id.base_topbar_right_btn_2);
        bgLayout = (FrameLayout) rootView.findViewById(R.id.base_bg);
        backButton = (ImageView) rootView.findViewById(R.id.base_topbar_back_btn);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //将frameLayout容器作为fragment上下文容器
        contentLayout = content;
        // Both top bar buttons share this fragment as their listener, and onClick tells them apart
        // by view id.
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The back button is forced visible only when the host is not an IERPActivity; inside that
        // activity it keeps whatever visibility the layout gives it.
        if (!(getActivity() instanceof IERPActivity)) {
            showBackButton();
        }
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int resId) {
        rightButton.setImageResource(resId);
    }

    public void addContentView(View view) {
        content.addView(view);
    }

    public void showRightButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    public void showProgress(String msg) {
        // Each call replaces the stored reference, so dismissProgress only ever closes the dialog
        // opened most recently.
        progressDialog = ProgressDialog.show(activity, null, msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        // The guard lets dismissProgress run before any showProgress without a crash; the
        // reference is never cleared, so repeat calls dismiss the same dialog again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void onRightButtonClick() {

    }

    public void onTopbarReset() {

    }

    @Override
    public void onClick(View view) {
        // Clicks on any view id other than the two top bar buttons fall through and are ignored.
        switch (view.getId()) {
            case R.id.base_topbar_back_btn:
                goBack();
                break;
            case R.id.base_topbar_right_btn_2:
                onRightButtonClick();
                break;
        }
    }

    /**
     * By default back closes the whole host activity; subclasses can override this to navigate
     * inside it instead.
     */
    public void goBack() {
        getActivity().finish();
    }

}
