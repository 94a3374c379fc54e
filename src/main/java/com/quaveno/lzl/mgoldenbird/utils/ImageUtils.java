/*
 * Helpers that load images into ImageViews through Glide with fixed placeholders, circle cropping
 * or a blur transformation, plus a Bitmap to PNG byte array converter. Every Glide call is bound
 * to the application instance, so loads are not tied to any activity's lifecycle. The String
 * overloads of loadImage and setCircleImage fall back to a local drawable when the URL is null or
 * empty.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quaveno.lzl.mgoldenbird.App;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.widget.BlurTransFormation;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {
    /**
     * bmp转byte[]
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling is safe here because the compressed bytes are already in output; the caller
        // must not use bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    public static void loadImage(ImageView iv, String iv_Url) {
        // A null or empty URL skips the network load and shows the local placeholder drawable.
        if (iv_Url != null && !iv_Url.isEmpty()) {
            // On a failed load the view shows a plain color instead of an image.
            RequestOptions options = new RequestOptions().error(R.color.color_f8f8f8);

            Glide.with(App.getInstance())
                    .load(iv_Url)
                    .apply(options)
                    .into(iv);
        } else {
            loadErrorImage(iv);
        }
    }

    public static void loadErrorImage(ImageView iv) {
        RequestOptions options = new RequestOptions()
                .error(R.color.color_f8f8f8);

        Glide.with(App.getInstance())
                .load(R.drawable.zhangwei_icon)
                .apply(options)
                .into(iv);
    }


    /**
     * 设置高斯模糊图片效果
     */
    public static void setGaoSiImage(ImageView iv_image, String url) {
        // Errors show the placeholder drawable; dontAnimate stops a fade so the blurred image
        // appears at once.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.zhanwei_icon)
                .dontAnimate()
                .transform(new BlurTransFormation(App.getInstance(), 18, 1));

        Glide.with(App.getInstance())
                .load(url)
                .apply(options)
                .into(iv_image);
    }

    public static void setGaoSiImage(ImageView iv_image, int resourceId) {

        RequestOptions options = new RequestOptions()
                .error(R.drawable.zhanwei_icon)
                .dontAnimate()
                .transform(new BlurTransFormation(App.getInstance(), 18, 1));

        Glide.with(App.getInstance())
                .load(resourceId)
                .apply(options)
                .into(iv_image);
    }

    public static void setCircleImage(ImageView iv_image, String url) {
        if (url != null && !url.isEmpty()) {
            RequestOptions options = new RequestOptions()
                    .circleCrop()
                    .error(R.color.color_00000000);

            Glide.with(App.getInstance())
                    .load(url)
                    .apply(options)
                    .into(iv_image);
        } else {
            // Delegates to the resource overload, so the placeholder is circle-cropped too.
            ImageUtils.setCircleImage(iv_image, R.drawable.zhanwei_icon);
        }
    }

    public static void setCircleImage(ImageView iv_image, int resourceId) {

        RequestOptions options = new RequestOptions()
                .circleCrop()
                .error(R.color.color_f8f8f8);

        Glide.with(App.getInstance())
                .load(resourceId)
                .apply(options)
                .into(iv_image);
    }

    /**
     * 设置圆形图片效果
     */
    public static void setCircleImage(ImageView iv_image, File file) {
        // No error fallback is set, so a failed file load uses Glide's default handling.
        RequestOptions options = new RequestOptions()
                .circleCrop();

        Glide.with(App.getInstance())
                .load(file)
                .apply(options)
                .into(iv_image);
    }


}
