package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one banner image: path is the element of the list handed to the banner.
 */
public interface BannerImageLoader {

    void displayImage(Context context, Object path, ImageView imageView);
}
