/*
 * Lets the user choose a guardian code by typing it twice. Both fields must be non-empty, the
 * first must have at least six characters, and the two must match; each failure shows a toast and
 * keeps the dialog open. When all checks pass, the listener receives the code and the dialog
 * closes. A close button dismisses the dialog, and an instruction link opens a web screen with a
 * fixed title and URL.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BaseChildWebActivity;

public class PasswordSettingDialog extends Dialog implements View.OnClickListener {

    private EditText passwordEdit;

    private EditText repasswordEdit;

    private View closeButton;

    private View confirmButton;

    private View instructionView;

    private PasswordSetListener listener;

    public interface PasswordSetListener {
        void onPasswordSet(String password);
    }

    public PasswordSettingDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setContentView(R.layout.dialog_dxh_monitor_setting);
        passwordEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_code_password_edit);
        repasswordEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_code_repassword_edit);
        closeButton = findViewById(R.id.dialog_dxh_monitor_code_close_btn);
        confirmButton = findViewById(R.id.dialog_dxh_monitor_code_confirm_btn);
        instructionView = findViewById(R.id.dialog_dxh_monitor_code_instruction);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        instructionView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_dxh_monitor_code_close_btn:
                dismiss();
                break;
            case R.id.dialog_dxh_monitor_code_confirm_btn:
                String password = passwordEdit.getText().toString();
                String repassword = repasswordEdit.getText().toString();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
                    Toast.makeText(getContext(), "请输入监护密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first field is measured; the equality check below then makes sure the
                // second has the same length. Example: 12345 in both fields fails here, while
                // 123456 and 123457 pass here but fail on equality.
                if (password.length() < 6) {
                    Toast.makeText(getContext(), "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.equals(password, repassword)) {
                    Toast.makeText(getContext(), "两次输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null)
                    listener.onPasswordSet(password);
                // Dismisses even when no listener is set, in which case the code is dropped.
                dismiss();
                break;
            case R.id.dialog_dxh_monitor_code_instruction:
                // The page is passed as title and url extras for BaseChildWebActivity to read.
                Intent intent = new Intent(getContext(), BaseChildWebActivity.class);
                intent.putExtra("title", "监护密码");
                intent.putExtra("url", "http://www.exam-portal.example//examnews/examNewsDetail.view?id=242");
                getContext().startActivity(intent);
                break;
        }
    }

    public void setListener(PasswordSetListener listener) {
        this.listener = listener;
    }
}
