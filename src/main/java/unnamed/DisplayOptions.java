/*
 * Immutable set of thumbnail display settings: three drawable ids and a bitmap config. It can only
 * be made through DisplayOptionsBuilder.build, which copies the builder's current values.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * How ScreenshotAdapter shows a thumbnail; made by DisplayOptionsBuilder.
 */
public class DisplayOptions {
    private final int loadingImage;
    private final int errorImage;
    private final int emptyImage;
    private final Bitmap.Config bitmapConfig;

    /**
     * Copies the values when built, so later setter calls on the builder do not change options
     * that already exist.
     */
    DisplayOptions(DisplayOptionsBuilder builder) {
        this.loadingImage = builder.loadingImage;
        this.errorImage = builder.errorImage;
        this.emptyImage = builder.emptyImage;
        this.bitmapConfig = builder.bitmapConfig;
    }

    /**
     * Shown while the picture loads.
     */
    public int getLoadingImage() {
        return loadingImage;
    }

    /**
     * Shown when the picture cannot be decoded.
     */
    public int getErrorImage() {
        return errorImage;
    }

    /**
     * Shown when there is no file to load.
     */
    public int getEmptyImage() {
        return emptyImage;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }
}
