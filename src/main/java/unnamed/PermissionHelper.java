/*
 * Requests runtime permissions in three steps. It first filters the list down to the permissions
 * not yet granted. If the system reports that any of those needs a rationale, it shows a
 * non-cancelable explanation before asking. handleResult then reduces the result arrays to a
 * single all-granted flag.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：只申请尚未授予的权限；需要说明理由时先弹出说明对话框。
 */
public class PermissionHelper {

	/**
	 * @param rationale   需要说明时显示的理由
	 * @param requestCode 结果回到 Activity.onRequestPermissionsResult 时的请求码
	 */
	public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
			String[] permissions) {
		// Only these permissions are requested, so already granted ones never appear in the result
		// arrays.
		final List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// When everything is already granted, no request is made and onRequestPermissionsResult is
		// never called.
		if (missing.isEmpty()) {
			return;
		}
		boolean showRationale = false;
		// One permission that needs a rationale is enough to show the dialog for the whole batch.
		for (String permission : missing) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				showRationale = true;
			}
		}
		if (showRationale) {
			// The cancel button only closes the dialog, so that path makes no request and delivers
			// no result callback.
			new AlertDialog.Builder(activity).setMessage(rationale)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
						}
					}).setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * 申请结果：全部授予时返回 true。
	 *
	 * @param receiver 发起申请的界面
	 */
	public static boolean handleResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
		// An empty result array, which the system gives for an interrupted request, counts as not
		// granted.
		if (grantResults.length == 0) {
			return false;
		}
		// Any single denial makes the whole request fail; for example, results GRANTED and DENIED
		// return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
