/*
 * Stand-in for PictureSelector 2.2.x (com.luck.picture.lib), which no registry serves: the
 * media kinds the code asks for.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    public static int ofAudio() {
        return 3;
    }

    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return ofImage();
        }
        return pictureType.startsWith("audio") ? ofAudio() : ofImage();
    }
}
