// Stand-in for lzy ImagePicker's CropImageView (com.lzy.imagepicker.view); the app uses only its Style.
package com.lzy.imagepicker.view;

/**
 * Holds the shape of the crop frame.
 */
public class CropImageView {

    public enum Style {
        /**
         * Only RECTANGLE exists here; the library's Style also has CIRCLE.
         */
        RECTANGLE
    }
}
