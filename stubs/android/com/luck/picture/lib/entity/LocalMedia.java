/*
 * Stand-in for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves: one
 * picked file. Nothing is compressed or cut here, so the path is the file itself.
 */
package com.luck.picture.lib.entity;

import com.luck.picture.lib.config.PictureMimeType;

public class LocalMedia {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isCut() {
        return false;
    }

    public String getPictureType() {
        return pictureType;
    }

    public int getMimeType() {
        return PictureMimeType.isPictureType(pictureType);
    }
}
