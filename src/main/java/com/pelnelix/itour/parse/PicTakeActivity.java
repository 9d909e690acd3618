/*
 * Runs a camera preview under two frame images and a pair of buttons, all built in code. The
 * camera is opened in onResume and released in onPause, and the preview starts only once both the
 * camera and the surface are ready, whichever comes first. A capture goes through onPictureTaken,
 * which draws the frames onto the photo, writes a JPEG, then hands its path to PicShareActivity
 * and finishes this screen.
 */
package com.pelnelix.itour.parse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnelix.itour.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with the chosen frame images over it. The capture button saves the framed photo
 * as a JPEG in the folder the Share tab lists and opens it in PicShareActivity; the frame button
 * opens PicFrameActivity to choose another frame pair.
 */
public class PicTakeActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
	/**
	 * PicTakeActivity saves its photos into this folder.
	 */
	static final File FOLDER = new File("/sdcard/Illuminate/");

	Camera camera;
	SurfaceHolder holder;
	/**
	 * Drawable ids taken from the "top" and "bottom" extras, falling back to the default frame
	 * pair.
	 */
	int topImage, bottomImage;
	ImageButton btnCapture, btnFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topImage = getIntent().getIntExtra("top", R.drawable.pic_frame_top);
		bottomImage = getIntent().getIntExtra("bottom", R.drawable.pic_frame_bottom);

		FrameLayout root = new FrameLayout(this);
		PISurfaceView preview = new PISurfaceView(this);
		root.addView(preview);
		// FrameLayout draws later children over earlier ones, so the frames sit on the preview and
		// the buttons on top of both.
		root.addView(frameView(topImage, Gravity.TOP));
		root.addView(frameView(bottomImage, Gravity.BOTTOM));

		LinearLayout controls = new LinearLayout(this);
		btnFrame = button(R.drawable.frame_button, controls);
		btnCapture = button(R.drawable.camera_button, controls);
		root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		holder = preview.getHolder();
		holder.addCallback(this);
		btnCapture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// camera is null when the device has none or the activity is paused.
				if (camera != null)
					camera.takePicture(null, null, PicTakeActivity.this);
			}
		});
		btnFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PicTakeActivity.this, PicFrameActivity.class));
			}
		});
	}

	View frameView(int image, int gravity) {
		ImageView view = new ImageView(this);
		view.setImageResource(image);
		view.setAdjustViewBounds(true);
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return view;
	}

	ImageButton button(int image, LinearLayout parent) {
		ImageButton button = new ImageButton(this);
		button.setImageResource(image);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundResource(android.R.color.transparent);
		// A fixed size of 200 by 200 pixels, with the image fitted inside it.
		parent.addView(button, new LinearLayout.LayoutParams(200, 200));
		return button;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens camera 0 on every resume, since onPause releases it.
		if (Camera.getNumberOfCameras() > 0) {
			camera = Camera.open(0);
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Releasing the camera here frees it while this screen is hidden, and nulling the field
		// blocks captures until the next resume.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	void startPreview() {
		// This runs from onResume and from the surface callbacks; it does nothing until both the
		// camera and a valid surface exist, so whichever call comes last starts the preview.
		if (camera == null || holder.getSurface() == null || !holder.getSurface().isValid())
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Only the preview stops here; the camera stays open until onPause.
		if (camera != null)
			camera.stopPreview();
	}

	/**
	 * Draws the frame images across the top and bottom of the photo, each scaled to its width.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (photo == null)
			return;
		// Canvas needs a mutable bitmap, and a decoded one is immutable by default, so the photo
		// is copied first.
		Bitmap framed = photo.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(framed);
		int width = framed.getWidth();
		Bitmap top = BitmapFactory.decodeResource(getResources(), topImage);
		Bitmap bottom = BitmapFactory.decodeResource(getResources(), bottomImage);
		// The frame keeps its aspect ratio at the photo's width, e.g. an 800×100 frame on a
		// 2000-pixel-wide photo fills a band 250 pixels high.
		canvas.drawBitmap(top, null, new Rect(0, 0, width, top.getHeight() * width / top.getWidth()), null);
		// The bottom band is the same height computation, anchored to the photo's lower edge.
		int bottomHeight = bottom.getHeight() * width / bottom.getWidth();
		canvas.drawBitmap(bottom, null, new Rect(0, framed.getHeight() - bottomHeight, width, framed.getHeight()), null);

		FOLDER.mkdirs();
		// The millisecond timestamp gives each capture its own file name.
		File file = new File(FOLDER, "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			framed.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, this screen stays open and nothing is shared.
			return;
		}
		Intent intent = new Intent(this, PicShareActivity.class);
		intent.putExtra("File", file.getAbsolutePath());
		startActivity(intent);
		// Finishing means Back from the share screen does not return to this one.
		finish();
	}
}
