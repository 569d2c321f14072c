/*
 * Downloads one image on AsyncTask's worker thread and decodes it through NetSrcImageView. On the
 * main thread it caches the image, then shows it in target only if the owner still wants that url.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalritro.ierp.widget.NetSrcImageView;

/**
 * 后台下载NetSrcImageView的图片：下载、解码、放入内存缓存，地址未被改写时显示。
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    private NetSrcImageView owner;
    private ImageView target;
    private String url;

    public ImageLoadTask(NetSrcImageView owner, ImageView target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first parameter is used; url is kept for onPostExecute.
        url = params[0];
        byte[] data = AppUtils.downloadBytes(url);
        return NetSrcImageView.decodeBitmap(owner, data);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // An entry already cached for this url is kept rather than replaced.
        if (AppUtils.getBitmapCache().get(url) == null) {
            AppUtils.getBitmapCache().put(url, bitmap);
        }
        // 期间又设置了别的地址，则不显示这张
        if (!url.equals(NetSrcImageView.getImageUrl(owner))) {
            return;
        }
        target.setImageBitmap(bitmap);
        // FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
        target.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
