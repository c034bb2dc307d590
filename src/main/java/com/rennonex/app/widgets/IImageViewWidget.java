/*
 * Contract for an image widget: it loads an image by name or URL with a size, clears it, takes a
 * content mode from the four CONTENT_ constants, and applies a tint. Several default methods are
 * alternate names. They forward to setContentMode, to getPlaceholderImage, or to the two-argument
 * loadImage.
 */
package com.rennonex.app.widgets;

import unnamed.ArgumentListener;
import unnamed.DSize;
import unnamed.ValueConsumer;
import unnamed.Widget;

public interface IImageViewWidget extends Widget {

    /**
     * Values accepted by setContentMode and by the default methods that forward to it.
     */
    int CONTENT_CENTER = 0;
    int CONTENT_ASPECT_FIT = 1;
    int CONTENT_SCALE_TO_FILL = 2;
    int CONTENT_SCALE_TO_FILL_UNIFORM = 3;

    void loadImage(final String image, final DSize imagePicsi);

    void loadImage(final String image, final DSize imagePicsi, Runnable onLoaded);

    void clearImage();

    void setContentMode(int mode);

    DSize getPlaceholderImage();

    void loadImage(String url, ArgumentListener logicalValue, ValueConsumer<Boolean> ready);

    // The names callers use, each calling the one method that does it.
    default void setScaleMode(int mode) { setContentMode(mode); }

    default void setScaleType(int mode) { setContentMode(mode); }

    /**
     * getImageSize, getNativeSize and getScaleType all return whatever getPlaceholderImage
     * returns.
     */
    default DSize getImageSize() { return getPlaceholderImage(); }

    default DSize getNativeSize() { return getPlaceholderImage(); }

    /** Tints the image with the given ARGB colour. */
    void setTintColor(int color);

    default DSize getScaleType() { return getPlaceholderImage(); }

    default void setImage(String image, DSize size) { loadImage(image, size); }

    /**
     * Unchecked, so methods that throw it need not declare it.
     */
    public static class ImageNotFoundException extends RuntimeException {
        public ImageNotFoundException(String s) {
            super(s);
        }
    }

}
