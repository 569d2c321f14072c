/*
 * A modal dialog with a title, a message, a positive and a negative button, and two agreement
 * links. Chained setters only store values in fields; show() calls super.show(), which on the
 * first show runs onCreate to inflate the layout and look up the views, and then updateViews
 * copies the stored values into those views. Button clicks go to the optional listener, and each
 * agreement link opens DeclareActivity after setting its static agreementUrl.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.DeclareActivity;

public class DeclareDialog extends Dialog{

    private String message;
    private String title;
    private TextView titleView;
    private TextView messageView;
    private String positiveText;
    private String negativeText;
    private Button negativeButton;
    private Button positiveButton;
    private View divider;
    private int dialogType = -1;
    /**
     * When true, updateViews hides the negative button and the divider, leaving only the positive
     * button.
     */
    private boolean singleButton = false;
    /**
     * May be null; both click handlers check for null before calling it.
     */
    public DeclareDialogListener listener;

    public DeclareDialog(Context context) {
        super(context, R.style.declare_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because findViewById only searches the
        // inflated layout. initViews must run before setClickListeners, which dereferences the
        // button fields.
        setContentView(R.layout.declare_dialog);
        // Touches outside the dialog do not dismiss it.
        this.setCanceledOnTouchOutside(false);
        initViews();
        setClickListeners();
    }

    /**
     * Neither handler dismisses the dialog, so the dialog stays open after a click unless the
     * listener closes it.
     */
    private void setClickListeners() {
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    /**
     * Depends on initViews having run, which is why show() calls it only after super.show().
     */
    private void updateViews() {
        // A null or empty title hides the title view entirely instead of showing blank text.
        if(!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
            this.titleView.setVisibility(View.VISIBLE);
        }else {
            this.titleView.setVisibility(View.GONE);
        }

        // A null or empty message leaves the view's current text unchanged, so the layout's own
        // text is kept.
        if(!TextUtils.isEmpty(message)) {
            this.messageView.setText(message);
        }

        // A null or empty label falls back to a fixed default, and the negative button does the
        // same below.
        if(!TextUtils.isEmpty(positiveText)) {
            this.positiveButton.setText(positiveText);
        }else {
            this.positiveButton.setText("确定");
        }

        if(!TextUtils.isEmpty(negativeText)) {
            this.negativeButton.setText(negativeText);
        }
        else {
            this.negativeButton.setText("取消");
        }
        // Visibility is set explicitly in both branches, so clearing singleButton before a later
        // show() brings the negative button back.
        if(singleButton) {
            this.divider.setVisibility(View.GONE);
            this.negativeButton.setVisibility(View.GONE);
        }else {
        	this.negativeButton.setVisibility(View.VISIBLE);
        	this.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the dialog, then applies the title, message and button settings.
     */
    @Override
    public void show() {
        super.show();
        updateViews();
    }

    private void initViews() {

        this.negativeButton = (Button)findViewById(R.id.negtive);
        this.positiveButton = (Button)findViewById(R.id.positive);
        this.titleView = (TextView)findViewById(com.dalritro.ierp.R.id.title);
        this.messageView = (TextView)findViewById(R.id.message);
        this.divider = findViewById(R.id.column_line);
        // Links to the user agreement and the secret agreement; each one starts the same activity.
        View protocol_user = findViewById(R.id.start_user_agreement);
        View protocol_secret = findViewById(R.id.start_secret_agreement);

        protocol_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeclareActivity.class);
                // The agreement choice is passed through a static field rather than an intent
                // extra, and it is set before startActivity.
                DeclareActivity.agreementUrl ="user";
                getContext().startActivity(intent);
            }
        });

        protocol_secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeclareActivity.class);
                DeclareActivity.agreementUrl="secret";
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Like the other setters, returns this for chaining. Values set after show() reach the views
     * only on the next show().
     */
    public DeclareDialog setListener(DeclareDialogListener l) {
        this.listener = l;
        return this;
    }

    public interface DeclareDialogListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    public String getMessage() {
        return message;
    }

    public DeclareDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public DeclareDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public DeclareDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public DeclareDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public int getDialogType() {
        return dialogType;
    }

    public boolean isSingleButton() {
        return singleButton;
    }

    public DeclareDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public DeclareDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }
}
