/*
 * Shows a dialog announcing a new version, with its name, its update message and a cancel and a
 * confirm button. When the version info marks a forced update, cancelling by back or outside touch
 * is turned off and the cancel button is hidden, leaving confirm as the only button. Confirm calls
 * the listener, if one is set, and then dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.version.NewVerInfo;

/**
 * 弹出一个提示框，检测到新版本
 */
public class VersionAlertDialog extends Dialog implements View.OnClickListener {

  protected TextView versionText = null;
  protected TextView contentText = null;
  protected TextView cancelButton = null;
  protected TextView confirmButton = null;
  protected NewVerInfo versionInfo;
  /**
   * This is optional, and confirm still dismisses the dialog when no listener is set.
   */
  protected OnConfirmListener listener;

  public VersionAlertDialog(Context context, NewVerInfo versionInfo) {
    super(context, R.style.CommonDialog);
    this.versionInfo = versionInfo;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // versionInfo is read here without a null check, so the constructor must receive a non-null
    // one.
    setCancelable(!versionInfo.isForceUpdate());
    setContentView(R.layout.version_alert);

    versionText = (TextView) findViewById(R.id.version_alert_version_text);
    contentText = (TextView) findViewById(R.id.version_alert_content_text);
    cancelButton = (TextView) findViewById(R.id.version_alert_cancle_btn);
    confirmButton = (TextView) findViewById(R.id.version_alert_confir_btn);

    versionText.setText("版本" + versionInfo.getVersionName());
    contentText.setText(versionInfo.getUpdateMsg());

    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    // A forced update cannot be dismissed
    if (versionInfo.isForceUpdate()) {
      cancelButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View view) {
    // Clicks from views other than the two buttons are ignored.
    switch (view.getId()) {
      case R.id.version_alert_cancle_btn:
        dismiss();
        break;
      case R.id.version_alert_confir_btn:
        if (listener != null) {
          listener.onConfirm();
        }
        dismiss();
        break;
    }
  }

  public void setOnConfirmListener(OnConfirmListener listener) {
    this.listener = listener;
  }

  public interface OnConfirmListener {
    void onConfirm();
  }
}
