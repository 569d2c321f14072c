/*
 * Mirrors the library's two queue orders, so callers of ImageLoaderConfig.Builder need not import
 * the library enum.
 */
package unnamed;

/**
 * 图片加载任务的处理顺序：先进先出或后进先出。
 */
public enum QueueProcessingType {
	FIFO(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO),
	LIFO(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);

	/**
	 * Package-private; the builder reads it to pass the library value on.
	 */
	final com.nostra13.universalimageloader.core.assist.QueueProcessingType type;

	QueueProcessingType(com.nostra13.universalimageloader.core.assist.QueueProcessingType type) {
		this.type = type;
	}
}
