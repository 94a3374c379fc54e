/*
 * A Glide transformation that shrinks the bitmap by sampling and blurs it with three pairs of
 * horizontal and vertical box-blur passes, which together approach a Gaussian. The result keeps
 * the shrunken size. equals, hashCode and the disk cache key all depend on radius and sampling, so
 * each setting is cached separately.
 */
package com.quaveno.lzl.mgoldenbird.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 高斯模糊(三次方框模糊近似)：先按 sampling 缩小，再以 radius 模糊
 */
public class BlurTransFormation extends BitmapTransformation {
    private static final String ID = "com.quaveno.lzl.mgoldenbird.widget.BlurTransFormation";
    private final int radius;
    private final int sampling;

    public BlurTransFormation(Context context, int radius, int sampling) {
        this.radius = radius;
        // Sampling below 1 becomes 1, which avoids division by zero.
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // E.g. 1000x600 with sampling 4 gives 250x150, never less than 1 px per side.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            // Each call returns a new array, and the next pass reads from it.
            pixels = boxBlur(pixels, width, height, true);
            pixels = boxBlur(pixels, width, height, false);
        }
        // A bitmap from the pool may hold old content, but setPixels overwrites every pixel.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private int[] boxBlur(int[] in, int width, int height, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // Half-width per pass is radius / 3 but at least 1, e.g. radius 25 gives 8, averaging up
        // to 17 pixels.
        int r = Math.max(1, radius / 3);
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clamped at the edges, so edge pixels average fewer neighbors, and
                // count tracks how many.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = in[horizontal ? line * width + k : k * width + line];
                    // An unsigned shift keeps alpha in 0..255; a signed shift would make opaque
                    // alpha negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    green += (c >> 8) & 0xff;
                    blue += c & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | blue / count;
            }
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransFormation && ((BlurTransFormation) o).radius == radius
                && ((BlurTransFormation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key is the text of ID + radius + sampling, e.g. radius 25 and sampling 4 append
        // "254".
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
