/*
 * Wraps Universal Image Loader's DisplayImageOptions behind a small builder: each setter forwards
 * to the library builder, and build freezes the settings into a DisplayOptions.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 单次显示图片的选项：占位图、失败图、是否缓存。
 */
public class DisplayOptions {

	/**
	 * Package-private, so only code in this package can read the options and pass them to the
	 * library.
	 */
	final DisplayImageOptions options;

	private DisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** 加载中、地址为空及加载失败时都显示此图 */
		public Builder setDefaultImage(int resId) {
			// A later setPlaceholder or showImageOnFail overrides just its own state, because the
			// library builder keeps the last value set.
			builder.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId);
			return this;
		}

		/** 加载中显示的图 */
		public Builder setPlaceholder(int resId) {
			builder.showImageOnLoading(resId);
			return this;
		}

		/** 加载失败时显示的图 */
		public Builder showImageOnFail(int resId) {
			builder.showImageOnFail(resId);
			return this;
		}

		/** 内存与磁盘缓存 */
		public Builder setCacheEnabled(boolean enabled) {
			builder.cacheInMemory(enabled).cacheOnDisk(enabled);
			return this;
		}

		public Builder cacheInMemory(boolean enabled) {
			builder.cacheInMemory(enabled);
			return this;
		}

		public Builder cacheOnDisk(boolean enabled) {
			builder.cacheOnDisk(enabled);
			return this;
		}

		public DisplayOptions build() {
			return new DisplayOptions(builder.build());
		}
	}

	/**
	 * Adds nothing of its own; its inherited methods return Builder, so after the first call a
	 * chain is typed as Builder.
	 */
	public static class DisplayOptionsBuilder extends Builder {
	}
}
