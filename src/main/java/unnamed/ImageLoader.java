/*
 * Wraps the Universal Image Loader singleton in one shared facade, so callers work with the app's
 * own config, options, size and listener types. init hands the built library configuration to the
 * library, and it must run before any display or load call. The display and load methods forward
 * to the library and unwrap DisplayOptions to their library options on the way. The sized load
 * bridges each library callback to the app's ImageLoadingListener and converts the library failure
 * into the app's FailReason.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

/**
 * 图片加载器：按地址异步下载、缓存并显示图片。
 */
public class ImageLoader {

	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ImageLoader instance;

	/**
	 * All state, including the configuration set by init and the caches, lives in this library
	 * singleton, so every facade call shares it.
	 */
	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from creating two instances.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	public void init(ImageLoaderConfig config) {
		loader.init(config.configuration);
	}

	public DiskCache getDiskCache() {
		return loader.getDiskCache();
	}

	public void displayImage(String uri, ImageView imageView) {
		loader.displayImage(uri, imageView);
	}

	public void displayImage(String uri, ImageView imageView, DisplayOptions options) {
		loader.displayImage(uri, imageView, options.options);
	}

	/** 加载并显示到imageView */
	public void loadImage(String uri, ImageView imageView) {
		// This overload does the same as displayImage without options.
		loader.displayImage(uri, imageView);
	}

	/** 按目标尺寸加载，结果交给listener */
	public void loadImage(String uri, ImageSize targetSize, DisplayOptions options,
			final ImageLoadingListener listener) {
		// Each anonymous callback passes straight through, so the caller sees the same URI and
		// view the library reports.
		loader.loadImage(uri, targetSize, options.options,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						listener.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						listener.onLoadingFailed(imageUri, view,
								new FailReason(failReason.getType(), failReason.getCause()));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						listener.onLoadingComplete(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						listener.onLoadingCancelled(imageUri, view);
					}
				});
	}
}
