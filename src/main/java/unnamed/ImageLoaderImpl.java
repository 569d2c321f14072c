package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * 加载图片
 *
 */
public class ImageLoaderImpl implements ImageDisplayer {

    public static final String TAG="sf";
    /**
     * 显示图片
     */
    @Override
    public void displayImage(final Activity activity,final String uri, final ImageView imageView,
                             final int width, final int height) {
        loadImage("file://"+uri,imageView,300,300);
    }

    /**
     * 显示大图片
     */
    @Override
    public void displayLargeImage(final Activity activity,final String uri, final ImageView imageView,
                                  final int width, final int height) {
        loadImage("file://"+uri,imageView,1920,1080);
    }

    /**
     * 加载图片
     *
     * @param uri       ImageLoader uri
     * @param imageView 显示图片的控件
     * @param width     目标宽度
     * @param height    目标高度
     */
    private void loadImage(String uri, final ImageView imageView, int width, int height) {
        // These options ask the loader to cache results both in memory and on disk.
        DisplayOptions displayOptions = new DisplayOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageSize targetImageSize=new ImageSize(width,height);
        ImageLoader.getInstance().loadImage(uri, targetImageSize, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // Failure and cancellation leave the ImageView as it was, still showing whatever it
            // held before.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                int width=bitmap.getWidth();
                int height=bitmap.getHeight();
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void release() {
    }
}
