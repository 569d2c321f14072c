/*
 * Holds a context and inflates the article layout once, when it is constructed, without attaching
 * the inflated view to any parent.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalritro.ierp.R;

public class ArticleLayout {

    private Context context;
    private View rootView;

    public ArticleLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.activity_article,null);
    }
}
