/*
 * Lets callers pass a target size to the library without importing its type.
 */
package unnamed;

/**
 * 图片目标尺寸（宽、高），交给图片加载器按此尺寸解码。
 */
public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

	public ImageSize(int width, int height) {
		super(width, height);
	}
}
