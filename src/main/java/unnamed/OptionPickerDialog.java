/*
 * Shows a single-choice dialog listing the options' texts. Tapping one closes the dialog and
 * passes the caller's key and the tapped index back to the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalritro.ierp.bean.IdentityBean;

import java.util.List;

/**
 * 单选对话框：列出各选项的文字，选中后以 key 与下标回调给实现了 OnOptionSelectedListener 的 Activity。
 */
public class OptionPickerDialog {

    /**
     * The key lets one activity that opens several pickers tell their results apart.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(String key, int idx);
    }

    /**
     * selected is the index checked at start, or -1 for none.
     */
    public static AlertDialog showPicker(final Activity activity, List<IdentityBean> options, int selected,
                                         String title, final String key) {
        // A null options list gives an empty dialog instead of an exception.
        String[] texts = new String[options == null ? 0 : options.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = options.get(i).getText();
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(texts, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity must implement OnOptionSelectedListener; otherwise the cast
                        // on the next line throws ClassCastException when an option is tapped, not
                        // when the dialog opens.
                        dialog.dismiss();
                        ((OnOptionSelectedListener) activity).onOptionSelected(key, which);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
