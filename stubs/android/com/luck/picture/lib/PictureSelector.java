/*
 * Stand-in for PictureSelector 2.2.x (com.luck.picture.lib.PictureSelector), which no registry
 * serves: the phone's gallery and camera are a device, so the pick is handed to the system's
 * own intents (ACTION_GET_CONTENT for the gallery, ACTION_IMAGE_CAPTURE for the camera) and
 * obtainMultipleResult() gives back the chosen files as LocalMedia.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, no picker screen of its own opens: forResult hands the pick to the system
 * intents. The static pendingCameraPath carries the camera's target file from forResult to
 * obtainMultipleResult.
 */
public final class PictureSelector {
    /** The file the camera was asked to write; the camera's result intent carries no data. */
    static String pendingCameraPath;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The mime type argument is ignored here, so images are always asked for.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, true);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                result.add(media(clip.getItemAt(i).getUri()));
            }
        } else if (data != null && data.getData() != null) {
            result.add(media(data.getData()));
        } else if (pendingCameraPath != null) {
            result.add(new LocalMedia(pendingCameraPath, "image/jpeg"));
        }
        pendingCameraPath = null;
        return result;
    }

    private static LocalMedia media(Uri uri) {
        // A content URI is kept as its URI string rather than a file path, and every file is
        // labelled image/jpeg, whatever its real type.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        return new LocalMedia(path, "image/jpeg");
    }

    public static class PictureSelectionModel {
        private final Activity activity;
        private final boolean camera;
        private int maxSelectNum = 9;

        PictureSelectionModel(Activity activity, boolean camera) {
            this.activity = activity;
            this.camera = camera;
        }

        /**
         * The library applies this option and the ones below except maxSelectNum; this stub
         * ignores them.
         */
        public PictureSelectionModel theme(int themeStyleId) {
            return this;
        }

        public PictureSelectionModel maxSelectNum(int maxSelectNum) {
            this.maxSelectNum = maxSelectNum;
            return this;
        }

        public PictureSelectionModel minSelectNum(int minSelectNum) {
            return this;
        }

        public PictureSelectionModel imageSpanCount(int imageSpanCount) {
            return this;
        }

        public PictureSelectionModel selectionMode(int selectionMode) {
            return this;
        }

        public PictureSelectionModel previewImage(boolean enablePreview) {
            return this;
        }

        public PictureSelectionModel isCamera(boolean isCamera) {
            return this;
        }

        public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
            return this;
        }

        public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
            return this;
        }

        public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
            return this;
        }

        public PictureSelectionModel enableCrop(boolean enableCrop) {
            return this;
        }

        public PictureSelectionModel compress(boolean isCompress) {
            return this;
        }

        public PictureSelectionModel hideBottomControls(boolean hideBottomControls) {
            return this;
        }

        public PictureSelectionModel isGif(boolean isGif) {
            return this;
        }

        public PictureSelectionModel previewEggs(boolean previewEggs) {
            return this;
        }

        public PictureSelectionModel glideOverride(int width, int height) {
            return this;
        }

        public void forResult(int requestCode) {
            Intent intent;
            if (camera) {
                File file = new File(activity.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                pendingCameraPath = file.getAbsolutePath();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
