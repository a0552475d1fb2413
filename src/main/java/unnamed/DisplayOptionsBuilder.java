/*
 * Fluent builder for DisplayOptions. Every setter returns the builder, so calls can be chained
 * before build.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The cache and recycle flags are taken as given: ScreenshotAdapter keeps no cache either way and
 * holds each thumbnail only in its view.
 */
public class DisplayOptionsBuilder {
    /**
     * Drawable ids stay 0 when never set.
     */
    int loadingImage;
    int errorImage;
    int emptyImage;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    boolean recycleOnDestroy;
    /**
     * Decoding uses ARGB_8888 unless setBitmapConfig is called.
     */
    Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public DisplayOptionsBuilder setLoadingImage(int loadingImage) {
        this.loadingImage = loadingImage;
        return this;
    }

    public DisplayOptionsBuilder setErrorImage(int errorImage) {
        this.errorImage = errorImage;
        return this;
    }

    public DisplayOptionsBuilder setEmptyImage(int emptyImage) {
        this.emptyImage = emptyImage;
        return this;
    }

    public DisplayOptionsBuilder setCacheInMemory(boolean cacheInMemory) {
        this.cacheInMemory = cacheInMemory;
        return this;
    }

    public DisplayOptionsBuilder setCacheOnDisk(boolean cacheOnDisk) {
        this.cacheOnDisk = cacheOnDisk;
        return this;
    }

    public DisplayOptionsBuilder setRecycleOnDestroy(boolean recycleOnDestroy) {
        this.recycleOnDestroy = recycleOnDestroy;
        return this;
    }

    public DisplayOptionsBuilder setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
        return this;
    }

    /**
     * Each call makes a new, independent snapshot, so one builder can produce several options.
     */
    public DisplayOptions build() {
        return new DisplayOptions(this);
    }
}
