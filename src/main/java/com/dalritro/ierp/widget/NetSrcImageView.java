/*
 * An ImageView that shows a picture from a URL. setImageUrl uses a bitmap already in the shared
 * cache, or else shows a placeholder and hands the URL to an ImageLoadTask. The static methods let
 * code outside the class read the view's settings and decode downloaded bytes through decodeBytes,
 * which follows the compression flag and compSize.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dalritro.ierp.R;

import unnamed.ImageLoadTask;
import unnamed.AppUtils;

/**
 * 在ImageView类中添加了从网络下载图片并自适应显示功能
 */
public class NetSrcImageView extends ImageView {

    // 标签
    private String imageTag = "img";
    // 是否需要压缩显示图片（默认是需要）
    private boolean compressEnabled = true;
    private String imageUrl = null;
    /**
     * Taken once, on the first setImageUrl call, and reused for every later load.
     */
    private Bitmap placeholderBitmap = null;
    // 自适应图片分辨率
    private Integer compSize = null;

    public NetSrcImageView(Context context) {
        super(context);
    }

    public NetSrcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetSrcImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置ImageView显示的图片。
     */
    public void setImageUrl(String imageUrl) {
        // 如果还没有占位图，则取当前显示的图片或默认图片
        if (placeholderBitmap == null) {
            if (null == getDrawable()) {
                placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            } else {
                // When a drawable is already set it must be a BitmapDrawable, or this cast throws
                // ClassCastException.
                placeholderBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            }
        }
        // imageUrl must not be null. Repeating the current URL does nothing, so calling
        // setImageUrl("a") twice starts at most one load.
        if (!imageUrl.equals(this.imageUrl)) {
            // 查询本地缓存里是否已经有所要得图片
            if (AppUtils.getBitmapCache().get(imageUrl) != null) {
                // 本地已经有图片缓存
                setImageBitmap(AppUtils.getBitmapCache().get(imageUrl));
                // Only the cached path sets FIT_XY; the placeholder path leaves the scale type as
                // it was.
                setScaleType(ScaleType.FIT_XY);
                Log.i("ImageView", "No re loading .is cashing!");
            } else {
                // 先显示占位图
                setImageBitmap(placeholderBitmap);
                // 异步加载图片资源
                ImageLoadTask task = new ImageLoadTask(this, this);
                task.execute(imageUrl);
            }
            // The URL is recorded before the download finishes, so a repeat call during loading
            // does not start a second task.
            this.imageUrl = imageUrl;
        }
    }

    /**
     * 解码下载的图片
     */
    public static Bitmap decodeBitmap(NetSrcImageView netSrcImageView, byte[] bytes) {
        return netSrcImageView.decodeBytes(bytes);
    }

    /**
     * 解码字节资源
     */
    private Bitmap decodeBytes(byte[] bytes) {
        Bitmap bitmap = null;
        // Null bytes give a null bitmap. With compression on, a null compSize uses the default
        // sampling overload; otherwise compSize is passed.
        if (compressEnabled && null != bytes) {
            // 自适应分辨率
            if (compSize == null) {
                bitmap = AppUtils.decodeSampledBytes(bytes);
            } else {
                bitmap = AppUtils.decodeSampledBytes(bytes, compSize);
            }
        } else if (null != bytes) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bitmap;
    }

    public static String getImageTag(NetSrcImageView netSrcImageView) {
        return netSrcImageView.imageTag;
    }

    public static boolean isCompressEnabled(NetSrcImageView netSrcImageView) {
        return netSrcImageView.compressEnabled;
    }

    public static Integer getCompSize(NetSrcImageView netSrcImageView) {
        return netSrcImageView.compSize;
    }

    public static String getImageUrl(NetSrcImageView netSrcImageView) {
        return netSrcImageView.imageUrl;
    }

    /**
     * 设置压缩显示图片
     */
    public void setCanCompressBitMap() {
        // These settings are read when downloaded bytes are decoded, so they have no effect on a
        // bitmap taken from the cache.
        this.compressEnabled = true;
    }

    /**
     * 不压缩显示图片
     */
    public void setDisableCompressBitMap() {
        this.compressEnabled = false;
    }

    /**
     * 设置自适应分辨率
     */
    public void setCompSize(int size) {
        this.compSize = size;
    }

}
