/*
 * Opens the disclaimer page in BaseChildWebActivity, passing the page address as the "url" extra
 * and its title as the "title" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.dalritro.ierp.frame.BaseChildWebActivity;

/**
 * 免责声明
 */
public class DisclaimerLauncher {

    public static void openDisclaimer(Context context) {
        Intent intent = new Intent(context, BaseChildWebActivity.class);
        intent.putExtra("url", "http://www.vendor.example/disclaimer.html");
        intent.putExtra("title", "免责声明");
        context.startActivity(intent);
    }

}
