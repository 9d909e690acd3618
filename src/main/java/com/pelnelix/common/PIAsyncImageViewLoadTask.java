package com.pelnelix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads the app drawable of the given name off the UI thread, sets it on the ImageView unless the
 * task was cancelled, then tells the listener.
 */
public class PIAsyncImageViewLoadTask extends AsyncTask<String, Void, Bitmap> {

	public WeakReference<OnImageViewLoadedListener> listener;
	/**
	 * When false the decoded image is shown at its own size.
	 */
	public boolean modifyImage = true;

	Context context;
	ImageView imageView;
	int sampleSize, width, height, percent;
	boolean fitWidth, keepAspect;
	String name;

	/**
	 * @param sampleSize decode every n-th pixel (1 keeps them all)
	 * @param width      with fitWidth, the width to scale to
	 * @param height     without keepAspect, the height to scale to
	 * @param percent    without fitWidth, above 0, the percent of its own size to scale to
	 */
	public PIAsyncImageViewLoadTask(Context context, int sampleSize, ImageView imageView, int width, int height,
			int percent, boolean fitWidth, boolean keepAspect) {
		this.context = context.getApplicationContext();
		this.sampleSize = sampleSize;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
		this.percent = percent;
		this.fitWidth = fitWidth;
		this.keepAspect = keepAspect;
	}

	@Override
	protected Bitmap doInBackground(String... names) {
		name = names[0];
		int resId = PIResourceUtils.getDrawableResId(name, context);
		if (resId < 0)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, sampleSize);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null || !modifyImage)
			return bitmap;
		int newWidth = fitWidth ? width : bitmap.getWidth() * (percent > 0 ? percent : 100) / 100;
		if (newWidth <= 0 || newWidth == bitmap.getWidth())
			return bitmap;
		int newHeight = keepAspect || height <= 0 ? bitmap.getHeight() * newWidth / bitmap.getWidth() : height;
		return Bitmap.createScaledBitmap(bitmap, newWidth, Math.max(1, newHeight), true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null)
			return;
		imageView.setImageBitmap(bitmap);
		OnImageViewLoadedListener l = listener == null ? null : listener.get();
		if (l != null)
			l.ImageLoaded(bitmap, name, imageView);
	}
}
