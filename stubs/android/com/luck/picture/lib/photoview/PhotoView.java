/*
 * Stand-in for PictureSelector 2.2.x's PhotoView, which no registry serves: the full-screen
 * image page (pinch zoom is left out).
 */
package com.luck.picture.lib.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
