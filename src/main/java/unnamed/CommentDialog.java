/*
 * A Dialog with no added behavior; it only passes the context on.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog of the video comment screen; the player closes it when the screen turns.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context) {
        super(context);
    }
}
