/*
 * Collects image loader settings through a builder and freezes them into a library configuration
 * that ImageLoader.init consumes. Most setters forward directly to the library's configuration
 * builder. The display-option setters instead fill a separate options builder, which build()
 * installs as the default display options only if one was created.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器的全局配置：线程数、磁盘缓存、任务顺序和默认显示选项。
 */
public class ImageLoaderConfig {

	/**
	 * Package-private so ImageLoader.init can read it.
	 */
	final ImageLoaderConfiguration configuration;

	private ImageLoaderConfig(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class Builder {
		private final ImageLoaderConfiguration.Builder builder;
		private DisplayImageOptions.Builder defaultOptions;

		public Builder(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		public Builder setThreadPoolSize(int size) {
			builder.threadPoolSize(size);
			return this;
		}

		/** 使用默认的显示选项 */
		public Builder setDefaultOptions() {
			defaultOptions = new DisplayImageOptions.Builder();
			return this;
		}

		/** 默认显示选项缓存到内存 */
		public Builder setMemoryCacheEnabled() {
			// A fresh options builder is created on demand, so this works without
			// setDefaultOptions.
			if (defaultOptions == null) {
				defaultOptions = new DisplayImageOptions.Builder();
			}
			defaultOptions.cacheInMemory(true);
			return this;
		}

		public Builder setDiskCacheFileNameGenerator(CacheFileNameGenerator generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		public Builder setDiskCacheSize(int size) {
			builder.diskCacheSize(size);
			return this;
		}

		public Builder setTasksProcessingOrder(QueueProcessingType type) {
			// The wrapper enum holds the matching library value.
			builder.tasksProcessingOrder(type.type);
			return this;
		}

		public ImageLoaderConfig build() {
			// With no option setter called, the library's own default display options stay in
			// place.
			if (defaultOptions != null) {
				builder.defaultDisplayImageOptions(defaultOptions.build());
			}
			return new ImageLoaderConfig(builder.build());
		}
	}
}
