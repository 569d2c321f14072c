/*
 * Shows a video thumbnail with a title and a subject line; the first image and both texts can come
 * from XML attributes. setImageUrl shows a cached bitmap at once, or shows the placeholder and
 * starts an ImageLoadTask. The task tries the disk cache file, then a download, on a background
 * thread. The result goes into the shared bitmap cache but is shown only if currentUrl still
 * equals the task's URL, so a reused tile does not show an older image.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritro.ierp.R;

import java.io.File;

import unnamed.AppUtils;

public class VideoSummaryImageView extends RelativeLayout{
	
	private final static String TAG = "VideoSummaryImageView";
	
	/**
	 * Passed to AppUtils.getCachedFile as the cache directory for thumbnails.
	 */
	private String cacheDir="videoimg";
	
	private ImageView imageView = null;
	private TextView titleView = null;
	private TextView subjectView = null;
	
	private String currentUrl = null;
	
	/**
	 * Static, so it is shared by all instances: it is taken once from the first tile's drawable
	 * and then used as the loading image for every tile.
	 */
	private static  Bitmap placeholderBitmap;
	
    public VideoSummaryImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	    	
    	LayoutInflater layoutInflater = LayoutInflater.from(context);
    	
        View rootView = layoutInflater.inflate(R.layout.widget_video_summary_imageview,this);
        
        imageView = (ImageView)(rootView.findViewById(R.id.widget_imagev));
        titleView = (TextView)(rootView.findViewById(R.id.widget_title));
        subjectView = (TextView) (rootView.findViewById(R.id.widget_subject));
        
        TypedArray ta = context.obtainStyledAttributes(attrs,
	               R.styleable.VideoSummaryImageView);
        // Attributes are read by their index in the styleable: 0 is the image, 1 the subject and 2
        // the title.
        CharSequence titleText = ta.getText(2);
        CharSequence subjectText = ta.getText(1);
        Drawable image = ta.getDrawable(0);
        if (image != null) {
        	imageView.setImageDrawable(image);
        }
        if(!TextUtils.isEmpty(titleText)){
        	titleView.setText(titleText);
        }else{
        	titleView.setText("");
        }
        
        if(!TextUtils.isEmpty(subjectText)){
        	subjectView.setText(subjectText);
        }else{
        	subjectView.setText("");
        }
        
        ta.recycle();
    }

    public VideoSummaryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSummaryImageView(Context context) {
        this(context, null);
    }
    
    /**
     * <p>为视频添加标题的方法</p>
     * @param text 设置为标题的字符串
     */
    public void setTitleText(String text){
    	if(!TextUtils.isEmpty(text)){
    		titleView.setText(text);
        }else{
        	titleView.setText("");
        }
    }
    
    /**
     * <p>为视频添加说明</p>
     * @param text 设置为说明的字符串
     */
    public void setSubjectText(String text){
    	if(!TextUtils.isEmpty(text)){
    		subjectView.setText(text);
        }else{
        	subjectView.setText("");
        }
    }
    
    /**
     * A view set here becomes the one setImageUrl and later tasks draw into; the inflated view
     * stays in the layout.
     */
    public void setImageView(ImageView imageView) {
    	this.imageView = imageView;
    }
    
    public void setTitleTextView(TextView view) {
    	this.titleView = view;
    }

    public void setSubjectTextView(TextView view) {
    	this.subjectView = view;
    }
    
    public void setImageUrl(String url) {
		//设置图片占位bitmap
	    if (placeholderBitmap == null) {
	    	// The drawable must be a BitmapDrawable when this first runs, such as one set through
	    	// the image attribute, or the cast throws.
	    	placeholderBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
	    }
	    
	  //如果重复，直接抛弃
	    if (url.equals(currentUrl)) {
	    	Log.i("ImageView", "重复，丢弃。");
	    	return;
	    }
	    
	    if(AppUtils.getBitmapCache().get(url)!=null){
	    	imageView.setImageBitmap(AppUtils.getBitmapCache().get(url));
	    	// Loaded images fill the view with FIT_XY, while the placeholder below is centered
	    	// unscaled.
	    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    	Log.i("ImageView", "No re loading .is cashing!");
	    }else {
        	//首先设置占位Bitmap，显示等待Loading
	    	imageView.setImageBitmap(placeholderBitmap);

	    	//特殊显示
	    	imageView.setScaleType(ImageView.ScaleType.CENTER);
	    	//设置loadTask进行加载
	    	new ImageLoadTask(this).execute(new String[]{url});
	    }
	    
	    // currentUrl is set after the task starts; the task checks it when done, so only the
	    // latest request is shown.
	    currentUrl = url;
    }
    
    //使用线程加载图片
    class ImageLoadTask extends AsyncTask {

    	private String url;
    	private VideoSummaryImageView owner;

    	ImageLoadTask(VideoSummaryImageView owner) {
    		this.owner = owner;
    	}
    	
    	/**
    	 * Runs on the background thread. An error on the disk path falls through to downloading,
    	 * and any other failure yields null.
    	 */
    	protected Bitmap loadBitmap(String... params) {
    		try {
				url = params[0];

				Bitmap bitmap = null;
				try {
					File file = AppUtils.getCachedFile(url, cacheDir);
					if (file != null && file.exists()) {
						bitmap = AppUtils.decodeSampledFile(file.getPath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bitmap == null) {
					byte[] data = AppUtils.downloadBytes(url);
					if (data != null) {

						bitmap = AppUtils.decodeSampledBytes(data);
					}
				}
				if (bitmap == null) {
					return null;
				}
				return bitmap;

			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		return null;
    	}

    	/**
    	 * Runs on the UI thread. The bitmap is cached under its URL even when the tile has moved
    	 * on, so a later setImageUrl with that URL finds it in the cache.
    	 */
    	protected void showBitmap(Bitmap bitmap) {
    		if (bitmap == null) {
    			return ;
    		}
    		try {
	    		if(AppUtils.getBitmapCache().get(url)==null){
	        		AppUtils.getBitmapCache().put(url, bitmap);
	        	}
	    		
	    		//检查URL是否被重写
	    		if (!url.equals(owner.currentUrl)) {
	    			Log.w("ImageView", "Url 被重写，跳过。");
	    			return;
	    		}
	    		
				//设置bitmap
				owner.imageView.setImageBitmap(bitmap);
				owner.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}

		@Override
		protected Object doInBackground(Object[] params) {
			// The raw AsyncTask passes an Object array, which is cast back to the String[] given
			// to execute.
			return loadBitmap((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}

    }

    
}
