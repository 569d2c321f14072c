/*
 * Subclass of the image library's FailReason that only passes the type and cause through.
 */
package unnamed;

/**
 * 图片加载失败的原因。
 */
public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(FailType type, Throwable cause) {
		super(type, cause);
	}
}
