/*
 * Checks for a newer app version on a fresh background thread by sending the installed version
 * code to VersionApi. When the reply has code 0 and its data has a download URL, the whole
 * response is posted as message 0 to the AppUpdater, and then the listener is told.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalritro.ierp.bean.version.NetNewVerInfo;
import com.dalritro.ierp.bean.version.NewVerInfo;

public class VersionUpdater {
	private Context context;
	private AppUpdater updateHandler;
	private VersionApi versionChecker;
	private OnNewVersionListener listener;

	public VersionUpdater(Activity context) {
		this.context = context;
		this.updateHandler = new AppUpdater(context);
		this.versionChecker = new VersionApi();
	}

	public void setOnNewVersionListener(OnNewVersionListener listener) {
		this.listener = listener;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				PackageInfo packageInfo = AppUtils.getPackageInfo2(context);
				NetNewVerInfo response = versionChecker.getNewVersionInfo(packageInfo.versionCode);
				if (response != null && response.getCode() == 0) {
					NewVerInfo newVerInfo = response.getData();
					if (newVerInfo != null && newVerInfo.getDownloadUrl() != null) {
						updateHandler.obtainMessage(0, response).sendToTarget();
						if (listener != null) {
							// This is called on the background thread, not the main thread, so a
							// listener that touches views must switch threads itself.
							listener.onNewVersion(newVerInfo);
						}
					} 
				}
			}
		}).start();
	}

	public interface OnNewVersionListener {
		public void onNewVersion(NewVerInfo newVerInfo);
	}

}
