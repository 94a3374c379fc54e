/*
 * Launches the PictureSelector library with two fixed configurations: a multi-image gallery picker
 * and a single camera shot. Neither method returns the picked images. Results arrive in the given
 * activity's onActivityResult, with request code 1001 for the gallery and 1002 for the camera, so
 * that activity must handle those codes.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.quaveno.lzl.mgoldenbird.R;

public class PictureSelectorUtils {
    /**
     * maxSize and minSize bound how many images may be picked; the grid has four columns, a photo
     * can be taken from inside the picker, and the chosen images are compressed.
     */
    public static void createPictureSelector(Activity context, int maxSize, int minSize){
        // 进入相册
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_selector_style)
                .maxSelectNum(maxSize)
                .minSelectNum(minSize)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .hideBottomControls(true)
                .isGif(true)
                .previewEggs(true)
                .forResult(1001);
        //结果回调onActivityResult code
    }

    /**
     * describe 只选择唯一照片
     * **/
    public static void createSinglePhoto(Activity context){
        // Opens the camera directly and requires exactly one image; glideOverride sets the 160 by
        // 160 size used for image loading in the picker.
        PictureSelector.create(context)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_selector_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .previewImage(true)
                .compress(true)
                .glideOverride(160, 160)
                .isGif(true)
                .previewEggs(false)
                .forResult(1002);
        //结果回调onActivityResult code
    }
}
