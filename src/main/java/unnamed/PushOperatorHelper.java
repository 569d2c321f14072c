/*
 * Handles the results of push tag, alias and mobile number operations delivered as JPushMessage.
 * Each result is logged with its sequence or value and a status suffix. The alias and the mobile
 * number are saved to preferences only when the error code is 0.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * 推送标签、别名、手机号操作的结果：记录日志，成功的别名和手机号保存到偏好设置。
 */
public class PushOperatorHelper {
    private static final String TAG = "PushOperatorHelper";
    /**
     * These preference keys hold the last alias and mobile number that the push service accepted.
     */
    public static final String KEY_PUSH_ALIAS = "push_alias";
    public static final String KEY_PUSH_MOBILE = "push_mobile";

    private static PushOperatorHelper instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PushOperatorHelper getInstance() {
        if (instance == null) {
            instance = new PushOperatorHelper();
        }
        return instance;
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "tag operation " + message.getSequence() + " tags=" + message.getTags() + result(message));
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "check tag " + message.getCheckTag() + " bound=" + message.getTagCheckStateResult() + result(message));
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "alias operation " + message.getSequence() + " alias=" + message.getAlias() + result(message));
        // An error code of 0 is the success case used throughout, and only then is the stored
        // alias overwritten.
        if (message.getErrorCode() == 0) {
            AppPreferences.putPref(context, KEY_PUSH_ALIAS, message.getAlias());
        }
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
        Log.i(TAG, "mobile number " + message.getMobileNumber() + result(message));
        if (message.getErrorCode() == 0) {
            AppPreferences.putPref(context, KEY_PUSH_MOBILE, message.getMobileNumber());
        }
    }

    /**
     * A code of 0 gives " ok"; any other code is appended to " failed, errorCode=" so the log
     * shows it.
     */
    private String result(JPushMessage message) {
        return message.getErrorCode() == 0 ? " ok" : " failed, errorCode=" + message.getErrorCode();
    }
}
