package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given Activity when a dialog is cancelled or clicked, or when run.
 */
public final class ActivityFinisher implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {

    private final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    /*
    当请求在对话框取消时被调用
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    /*
    该方法被调用当一个对话框中的按钮被点击的时候
     */
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
        run();
	}

	@Override
	public void run() {
        activity.finish();
	}

}
