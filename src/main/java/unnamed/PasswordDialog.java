/*
 * Asks for a guardian code and checks it before passing it on. Empty input, and input shorter than
 * six characters, is rejected with a toast. Then, if a user is stored in AppPreferences, the code
 * must equal that user's guard code. On success the listener gets the code, this dialog and the
 * checkbox state; closing the dialog is left to the listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalritro.ierp.R;

public class PasswordDialog extends Dialog implements View.OnClickListener {

    private EditText codeEdit;

    private CheckBox checkBox;

    private View confirmButton;

    private PasswordListener listener;

    /**
     * Controls only visibility; the checkbox state is reported even when the box is hidden.
     */
    private boolean showCheckBox = false;

    public interface PasswordListener{
        void onPasswordConfirmed(String password, Dialog dialog,boolean isAutoExit);
    }

    public PasswordDialog(Context context,boolean showCheckBox) {
        super(context, R.style.CommonDialog);
        this.showCheckBox = showCheckBox;

    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.dialog_dxh_monitor_input);
        checkBox = (CheckBox) findViewById(R.id.dialog_dxh_monitor_input_checkbox);
        codeEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_input_edit);
        confirmButton = findViewById(R.id.dialog_dxh_monitor_input_btn);
        confirmButton.setOnClickListener(this);
        // The box starts checked when the monitor_open preference is false or absent, and
        // unchecked when it is true.
        checkBox.setChecked(!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("monitor_open",false));
        if (showCheckBox){
            checkBox.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the checkbox's space in the layout.
            checkBox.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_dxh_monitor_input_btn:
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "请输入监护密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: 12345 is rejected, and 123456 passes to the next check.
                if (code.length() < 6) {
                    Toast.makeText(getContext(), "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppPreferences.getInstance().getUser() != null){
                    if (TextUtils.equals(code, AppPreferences.getInstance().getUser().getGuardCode())) {
                        if (listener != null) {
                            listener.onPasswordConfirmed(code, PasswordDialog.this,checkBox.isChecked());
                        }
                    } else {
                        Toast.makeText(getContext(), "监护密码错误", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // With no stored user there is nothing to compare against, so any code of six
                    // or more characters is forwarded.
                    if (listener != null) {
                        listener.onPasswordConfirmed(code,PasswordDialog.this,checkBox.isChecked());
                    }
                }
                break;

            default:
                break;
        }

    }
}
