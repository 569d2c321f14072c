/*
 * A single shared loader serves bitmaps from the shared memory cache at once, or else downloads
 * and decodes them on a pool of three threads. Each result is posted back to the main looper
 * before it reaches the view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread: memory cache (AppUtils.getBitmapCache) first, then a download.
 * The view's tag holds the url it waits for, so a recycled row never shows another row's image.
 */
public class AsyncImageLoader {

    private static AsyncImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance on first use; synchronized so two threads calling at once cannot build
     * two thread pools.
     */
    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    public void displayImage(final String url, final ImageView imageView) {
        // The tag is set before anything else, so a later call on the same view replaces the url
        // that an earlier download checks against.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : AppUtils.getBitmapCache().get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clearing the picture stops a recycled view from showing its previous image while the new
        // one loads; a null url ends here with an empty view.
        imageView.setImageBitmap(null);
        if (url == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = AppUtils.downloadBytes(url);
                final Bitmap bitmap = data == null ? null : AppUtils.decodeSampledBytes(data);
                if (bitmap == null) {
                    return;
                }
                AppUtils.getBitmapCache().put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
