/*
 * Builds a plain-text share message from a title, a text and a link, and sends it through the
 * system chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.VideoDetailBean;

/**
 * Shares a title, a text and a link through the system share sheet.
 */
public class ShareHelper {

    /**
     * Shares a video (its title and play link), or the app itself when video is null.
     */
    public static void share(Activity activity, VideoDetailBean video, View anchor) {
        if (video == null) {
            // Without a video, the app name and the primary base URL are shared with empty text.
            share(activity, activity.getString(R.string.app_name), "", new ApiClient().getPrimaryBaseUrl(), anchor, null);
        } else {
            share(activity, video.getCourseTitle(), video.getTeacherName(), video.getPlayUrl(), anchor, video);
        }
    }

    /**
     * anchor is the view that was tapped; extra is what is shared, if the caller has it.
     */
    public static void share(Activity activity, String title, String text, String url, View anchor, Object extra) {
        // Non-empty parts are joined with newlines in the order title, text, url; for example,
        // title "A", empty text and url "u" give "A\nu".
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            body.append(title);
        }
        if (!TextUtils.isEmpty(text)) {
            body.append(body.length() > 0 ? "\n" : "").append(text);
        }
        if (!TextUtils.isEmpty(url)) {
            body.append(body.length() > 0 ? "\n" : "").append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The subject is set even when the title is empty.
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The chooser is shown even when every part is empty, which sends an empty message.
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
