/*
 * Shows a dialog with two editable fields, prefilled with the given text, and hands their contents
 * to a caller-supplied listener when the send control is tapped. The constructor stores the
 * presets and the listener before it builds the views, because initViews reads them. The static
 * showDialog builds the dialog and shows it in one step. Both controls dismiss the dialog, but
 * only send reports the text.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritro.ierp.R;

public class MessageSendDialog extends Dialog {

    private Context context = null;
    private LayoutInflater inflater = null;

    public View dialogView;
    private EditText nameEdit;
    private EditText contentEdit;
    private View sendButton;
    private View closeButton;

    private String presetName;
    private String presetContent;

    public static interface OnSendListener {
        public void onSend(String name, String content);
    }

    private OnSendListener listener;

    public MessageSendDialog(Context context, String presetName, String presetContent, OnSendListener listener) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.presetName = presetName;
        this.listener = listener;
        this.presetContent = presetContent;
        // This must run after presetName, presetContent and listener are assigned, or the fields
        // would not receive the presets.
        initViews();
    }

    public static MessageSendDialog showDialog(Activity activity, String presetName, String presetContent, OnSendListener listener) {
        MessageSendDialog dialog = new MessageSendDialog(activity, presetName, presetContent, listener);
        dialog.show();
        return dialog;
    }

    private void initViews() {
        dialogView = inflater.inflate(R.layout.widget_message_send_mail_dialog, null);
        nameEdit = (EditText) dialogView.findViewById(R.id.send_mail_name_edit);
        contentEdit = (EditText) dialogView.findViewById(R.id.send_mail_content_edit);
        sendButton = (TextView) dialogView.findViewById(R.id.send_mail_btn);
        closeButton = dialogView.findViewById(R.id.send_mail_close_btn);
        dialogView.setFocusableInTouchMode(true);
        // Wrap-content on both axes lets the inflated layout decide the size of the dialog.
        this.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nameEdit.setText(presetName);
        contentEdit.setText(presetContent);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not lose the input: the nameEdit and contentEdit fields
                // still hold their views, so sendMail can read them afterwards.
                MessageSendDialog.this.dismiss();
                sendMail();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSendDialog.this.dismiss();
            }
        });

    }

    private void sendMail() {
        String name = nameEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // With a null listener, tapping send behaves just like tapping close: the dialog is
        // dismissed and the text is dropped.
        if (listener != null) {
            listener.onSend(name, content);
        }
    }
}
