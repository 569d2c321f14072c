/*
 * Shows up to three image slots from the inflated layout, plus an add tile after the last image
 * while there are fewer than three. After the first layout, this view's height is set to a third
 * of the container width. setImage hides every slot, then fills one slot per image with a 300x300
 * thumbnail loaded from its local path. Each filled slot's second child calls
 * listener.onImageClick and its image opens ImageScanActivity; the next free slot becomes the add
 * tile, which calls listener.onAddClick. The click handlers read listener when clicked, so
 * setListener may come before or after setImage.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritro.ierp.R;
import com.dalritro.ierp.question.ImageScanActivity;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayOptions;
import unnamed.FailReason;
import unnamed.ImageLoader;
import unnamed.ImageLoadingListener;
import unnamed.ImageSize;

public class QuestionImageAdd extends LinearLayout {

	private LinearLayout imageContainer;

	private ImageActionListener listener;

	public interface ImageActionListener {
		public void onImageClick(ImageItem imageBean);

		public void onAddClick();
	}

	public QuestionImageAdd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuestionImageAdd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public QuestionImageAdd(Context context) {
        this(context, null);
    }

	private void initView(final Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View rootView = layoutInflater.inflate(R.layout.widget_question_img_add,this);
		imageContainer = (LinearLayout) rootView.findViewById(R.id.widget_question_img_add_lay);

		// The width is zero until layout, so sizing waits for the first global layout and then
		// removes the listener so it runs only once; a 900-pixel container gives a height of 300.
		imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int width = imageContainer.getWidth();

				int itemWidth = width/3;

				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,itemWidth);
				// The params are set on this view, not on the container, and replace any the
				// parent gave it with MATCH_PARENT width.
				setLayoutParams(para);
				imageContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}

	public void setImage(final List<ImageItem> images) {
		final ArrayList<String> paths = new ArrayList<>();
		if (images != null) {
			for (ImageItem image : images) {
				paths.add("file://" + image.path);
			}
		}

		final int count = imageContainer.getChildCount();
		// Every slot is hidden first, so slots left from a longer earlier list do not stay
		// visible; INVISIBLE rather than GONE keeps their space, so the row does not shift.
		for (int i = 0; i < count; i++) {
			imageContainer.getChildAt(i).setVisibility(View.INVISIBLE);
		}

		if (images != null) {
			int i = 0;
			for (final ImageItem image : images) {
				// Slot i must be a RelativeLayout whose child 0 is the image and child 1 the
				// delete view, and the layout must have a slot for each image.
				RelativeLayout imageLayout = (RelativeLayout) imageContainer.getChildAt(i);
				imageLayout.setVisibility(View.VISIBLE);

				ImageView imageV = (ImageView) imageLayout.getChildAt(0);
				// Clears the add-tile background a slot may still carry from an earlier call in
				// which it was the add slot.
				imageV.setBackgroundDrawable(null);
				View deleteV = imageLayout.getChildAt(1);
				loadImage("file://" + image.path, imageV, 300, 300);

				deleteV.setVisibility(View.VISIBLE);
				deleteV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onImageClick(image);
						}
					}
				});

				// The tag holds the slot index, so the click opens the preview at that image; it
				// is read back with parseInt.
				imageV.setTag(i);
				imageV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), ImageScanActivity.class);// 大图预览
						intent.putStringArrayListExtra("image", paths);
						intent.putExtra("pos", Integer.parseInt(v.getTag().toString()));
						getContext().startActivity(intent);
					}
				});
				i++;
			}
		}

		// With 0, 1 or 2 images, the slot right after the last image becomes the add tile; with 3
		// there is none. Two images put the tile in slot 2.
		if ((images == null ? 0 : images.size()) < 3) {
			final int currentPos = (images == null ? 0 : images.size());
			RelativeLayout imageLayout = (RelativeLayout) imageContainer.getChildAt(currentPos);

			imageLayout.setVisibility(View.VISIBLE);

			final ImageView imageV = (ImageView) imageLayout.getChildAt(0);
			View deleteV = imageLayout.getChildAt(1);
			deleteV.setVisibility(View.INVISIBLE);
			// Removes any thumbnail this slot showed earlier, so only the add background is seen.
			imageV.setImageDrawable(null);
			imageV.setBackgroundResource(R.drawable.icon_question_image_add1);
			imageV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAddClick();
					}
				}
			});
		}
	}

	/**
	 * The image is decoded at a target size of width by height and kept in the memory cache. Only
	 * a completed load sets the bitmap; a failure or cancel leaves the view as it was.
	 */
	private void loadImage(String url, final ImageView imageView, int width, int height) {
		DisplayOptions options = new DisplayOptions.Builder().cacheInMemory(true).build();
		ImageLoader.getInstance().loadImage(url,new ImageSize(width,height),options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				int bitmapWidth = loadedImage.getWidth();
				int bitmapHeight = loadedImage.getHeight();

				imageView.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
}
