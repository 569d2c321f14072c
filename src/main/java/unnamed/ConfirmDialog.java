/*
 * A two-button confirm dialog. The static factories pack its title, message, cancelability and
 * button colors into a Bundle, which is read back when the dialog is first created. Each button
 * runs its optional listener and then dismisses the dialog. Three static helpers build a preset
 * dialog whose confirm action opens the phone-binding screen, the login screen or the membership
 * page.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.frame.BasePayWebview;
import com.dalritro.ierp.me.BindPhoneActivity;
import com.dalritro.ierp.me.LoginActivity;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private static final String KEY_TITLE = "title";

    private static final String KEY_MSG = "msg";

    private static final String KEY_CANCELABLE = "cancleable";

    private static final String KEY_LEFT_HIGH = "left_high";

    private static final String KEY_RIGHT_HIGH = "right_high";

    private TextView titleView = null;

    private TextView msgView = null;

    private TextView cancelView = null;

    private TextView sureView = null;

    private ConfirmListener confirmListener;

    private CancelListener cancelListener;

    /**
     * Dialogs must come from the factory methods, because only they set args and onCreate reads
     * it.
     */
    private Bundle args;

    public ConfirmDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public static ConfirmDialog createDialog(Context context, String title,
                                             String msg) {
        // Defaults: cancelable, confirm button gray, cancel button green.
        return createDialogCancelable(context, title, msg, true);
    }

    public static ConfirmDialog createDialogCancelable(Context context,
                                                       String title, String msg, boolean cancelable) {
        // left_high false and right_high true, so the cancel button is highlighted and the confirm
        // button is not.
        return createDialogFull(context, title, msg, cancelable, false, true);
    }

    public static ConfirmDialog createDialogFull(Context context, String title,
                                                 String msg, boolean cancelable, boolean left_high, boolean right_high) {
        // Only stores values; the views are looked up later in onCreate, which Dialog runs when
        // the dialog is first shown, so listeners may be set any time before show.
        ConfirmDialog d = new ConfirmDialog(context);
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MSG, msg);
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_RIGHT_HIGH, right_high);
        args.putBoolean(KEY_LEFT_HIGH, left_high);
        d.storeArguments(args);
        return d;
    }

    private void storeArguments(Bundle args) {
        this.args = args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This first setCancelable is replaced a few lines below by the stored value.
        setCancelable(true);
        setContentView(R.layout.common_alert);

        titleView = (TextView) findViewById(R.id.frgd_common_alert_tv_title);
        msgView = (TextView) findViewById(R.id.frgd_common_alert_tv_msg);

        titleView.setText(args.getString(KEY_TITLE));
        msgView.setText(args.getString(KEY_MSG));

        cancelView = (TextView) findViewById(R.id.frgd_common_alert_tv_cancel);
        sureView = (TextView) findViewById(R.id.frgd_common_alert_tv_sure);
        boolean cancelable = args.getBoolean(KEY_CANCELABLE);
        boolean left_high = args.getBoolean(KEY_LEFT_HIGH);
        boolean right_high = args.getBoolean(KEY_RIGHT_HIGH);
        setCancelable(cancelable);

        // left_high colors the confirm view and right_high colors the cancel view; true gives
        // green and false gives gray. Example: the three helpers pass true and false, so confirm
        // is green and cancel is gray.
        if (left_high) {
            sureView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_green));
        } else {
            sureView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_gray));
        }
        if (right_high) {
            cancelView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_green));
        } else {
            cancelView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_gray));
        }

        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frgd_common_alert_tv_cancel:
                // The listener runs before dismiss, and the dialog closes whether or not a
                // listener was set.
                if (cancelListener != null)
                    cancelListener.onCancel();
                dismiss();
                break;
            case R.id.frgd_common_alert_tv_sure:
                if (confirmListener != null)
                    confirmListener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Cancelable, with the confirm button highlighted; confirming starts BindPhoneActivity from
     * the given context.
     */
    public static void showBindPhoneDialog(final Context context) {
        ConfirmDialog d = ConfirmDialog.createDialogFull(context,
                context.getString(R.string.warm_tip_text), "请到个人中心绑定手机号",
                true, true, false);
        d.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(context, BindPhoneActivity.class);
                context.startActivity(intent);
            }
        });
        d.show();
    }

    /**
     * Same button setup as the bind-phone dialog; confirming opens LoginActivity through AppUtils
     * with an extra named LOGIN_FLAG.
     */
    public static void showLoginDialog(final Context context) {
        ConfirmDialog d = ConfirmDialog.createDialogFull(context,
                context.getString(R.string.warm_tip_text), "确定要前往登录吗？",
                true, true, false);
        d.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                AppUtils.startActivityWithExtra(context, LoginActivity.class, "LOGIN_FLAG", "close");
            }
        });
        d.show();
    }

    /**
     * Same button setup again; confirming hands the context to AppUtils.openMembershipPage.
     */
    public static void showPointsDialog(final Context context) {
        ConfirmDialog d = ConfirmDialog.createDialogFull(context,
                context.getString(R.string.warm_tip_text), "积分余额不足，请先完成积分充值",
                true, true, false);
        d.setConfirmListener(new ConfirmListener() {
            @Override
            public void onConfirm() {
                AppUtils.openMembershipPage(context);
            }
        });
        d.show();
    }

}
