/*
 * Contract the image picker calls to load local picture files into its views; it holds no loading
 * code of its own.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Loads picture files into the image picker's views: displayImage for grid thumbnails,
 * displayLargeImage for full-size previews (the two ints are the wanted width and height).
 */
public interface ImageDisplayer {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayLargeImage(Activity activity, String path, ImageView imageView, int width, int height);

    void release();
}
