/*
 * Holds the picker settings in one lazily created shared instance. Callers set the fields before
 * opening the picker, and the picker reads them back through the getters. With the defaults, up to
 * 9 images can be picked, and a single picked image is cropped in a 280 by 280 rectangular frame
 * and saved at 800 by 800.
 */
package unnamed;

import com.lzy.imagepicker.view.CropImageView;

/**
 * Settings of the image picker (com.lzy.imagepicker.ui.ImageGridActivity), one shared instance:
 * the loader for its thumbnails, single or multiple choice and how many, the camera cell, and
 * for a single picked image the crop (frame shape, frame size and the saved size, in pixels).
 */
public class ImageSelector {

    /**
     * Created on first getInstance call and kept for the life of the process, so settings carry
     * over between picker sessions.
     */
    private static ImageSelector instance;

    /**
     * Stays null until setImageLoader is called, so getImageLoader returns null before then.
     */
    private ImageDisplayer imageLoader;
    private boolean crop = true;
    private boolean multiMode = true;
    private boolean showCamera = true;
    /**
     * The maximum number of images the picker may choose.
     */
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /**
     * The frame size is set apart from the output size, so the crop is scaled from 280 to 800 on
     * each side by default.
     */
    private int focusWidth = 280;
    private int focusHeight = 280;
    private int outputWidth = 800;
    private int outputHeight = 800;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ImageSelector getInstance() {
        if (instance == null) {
            instance = new ImageSelector();
        }
        return instance;
    }

    public ImageDisplayer getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageDisplayer imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }
}
