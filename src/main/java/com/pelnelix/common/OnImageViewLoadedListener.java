package com.pelnelix.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told by PIAsyncImageViewLoadTask once the named image is on its ImageView.
 */
public interface OnImageViewLoadedListener {
	void ImageLoaded(Bitmap bmp, String name, ImageView imgView);
}
