/*
 * Shows the installed version and checks for an update when the screen opens. VersionUpdater
 * reports a newer version through onNewVersion, which posts it to updateHandler. The handler then
 * shows the new version name and stores the NewVerInfo as the version row's tag. A tap on that row
 * runs the check again only when such a tag is present.
 */
package com.dalritro.ierp.me.setting;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.version.NewVerInfo;
import com.dalritro.ierp.frame.BaseChildActivity;

import unnamed.AppUtils;
import unnamed.VersionUpdater;

/**
 * 关于我们
 */
public class AboutActivity extends BaseChildActivity implements VersionUpdater.OnNewVersionListener{
	
	private static final int MSG_VERSION_FOUND = 1;
	
	private TextView versionView;
	private TextView currentVersionView;
	private View versionLayout;
	private VersionUpdater updateChecker;

	/**
	 * The handler is created during construction, so it runs its messages on the main thread
	 * whichever thread calls onNewVersion.
	 */
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message updateMsg) {
			if (updateMsg.what == MSG_VERSION_FOUND) {
				NewVerInfo newVerInfo = (NewVerInfo)updateMsg.obj;
				versionView.setText("发现新版本-" + newVerInfo.getVersionName());
				versionLayout.setTag(newVerInfo);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		
		this.setTitleText("关于我们");
		versionView = (TextView) this.findViewById(R.id.about_version_tv);
		currentVersionView = (TextView) this.findViewById(R.id.about_current_version);
		versionLayout = this.findViewById(R.id.about_version_lay);

		updateChecker = new VersionUpdater(this);
		updateChecker.setOnNewVersionListener(this);
		updateChecker.checkUpdate();
		
		versionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getTag() != null) {
					updateChecker.checkUpdate();
				}
			}
		});
		
		PackageInfo info = AppUtils.getPackageInfo2(this);
		currentVersionView.setText("v" + info.versionName);
		
	}

	@Override
	public void onNewVersion(NewVerInfo newVerInfo) {
		updateHandler.obtainMessage(MSG_VERSION_FOUND, newVerInfo).sendToTarget();
	}
	
	
}
