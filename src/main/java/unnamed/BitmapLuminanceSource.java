package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Holds one grey byte per pixel for the whole bitmap. left and top are always 0, so no crop offset
 * applies.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	//将位图解码成像素点
	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());

		// Convert the entire image to a greyscale array up front.
		//
		// Total number of pixels suffices, can ignore shape
		int size = bitmap.getWidth() * bitmap.getHeight();
		int[] pixels = new int[size];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		this.dataWidth = bitmap.getWidth();
		this.dataHeight = bitmap.getHeight();
		this.left = 0;
		this.top = 0;

		// Create and fill the array，填充到数组中
		luminances = new byte[size];

		for (int i = 0; i < dataHeight; i++) {//遍历每个像素点
			int offset = i * dataWidth;
			for (int j = 0; j < dataWidth; j++) {
				int rgb = pixels [offset + j];
				int r = (rgb>>16)&0xff;//抠出RGB值
				int g = (rgb>>8)&0xff;
				int b = rgb & 0xff;
				if(r==g&&g==b){//灰色像素直接取值
					luminances[offset+j]=(byte)r;//范围在0-255之间，符合byte类型。
					continue;
				}
				// + binds tighter than >>, so this is (r + 2g + b) / 4. For r=200, g=100, b=0 that
				// gives 400 >> 2 = 100, always within 0..255.
				int y=r+g+g+b>>2;//进行运算
				luminances [offset + j] = (byte) y;//本像素点的值
			}
		}
	}

	/*
	返回裁剪区域的亮度数据。
	 */
	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();

		// If the caller asks for the entire underlying image, save the copy and give them the
		// original data.
		if (width == dataWidth && height == dataHeight) {
			// Returns the internal array without a copy, so callers must not modify it.
			return luminances;
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		int inputOffset = top * dataWidth + left;

		// If the width matches the full width of the underlying data, perform a single copy.
		if (width == dataWidth) {
			System.arraycopy(luminances, inputOffset, matrix, 0, area);
			return matrix;
		}

		// Otherwise copy one cropped row at a time.
		byte[] yuv = luminances;
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			inputOffset += dataWidth;
		}
		return matrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row){
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();

		// The caller's buffer is reused when it is large enough. Otherwise a new one is allocated.
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// For y = 2 and dataWidth 640, this reads from index 1280.
		int offset = (y + top) * dataWidth + left;//偏移量，通过[第几行*每行的像素数量+第几列]得到
		System.arraycopy(luminances, offset, row, 0, width);//复制本行数据
		return row;
	}

}
