/*
 * Pairs an already-compressed byte array with its pixel width, height and the compression format
 * used; the constructor stores each argument as given and the getters return them unchanged.
 */
package com.pspdfkit.internal.utilities.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Holds compressed bitmap data (in the format returned by {@link #getCompressFormat()}) together with its dimensions.
 */
public class BitmapData {

    @NonNull
    private final byte[] data;

    private final int width;
    private final int height;

    @NonNull
    private final Bitmap.CompressFormat compressFormat;

    public BitmapData(@NonNull final byte[] data, final int width, final int height, @NonNull final Bitmap.CompressFormat compressFormat) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.compressFormat = compressFormat;
    }

    @NonNull
    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    /**
     * Returns the very array given to the constructor, so changes made through it are seen by
     * every holder of this object.
     */
    public byte[] getData() {
        return data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
