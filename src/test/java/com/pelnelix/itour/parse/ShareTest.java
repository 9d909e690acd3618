/*
 * Drives the share screens under Robolectric by clicking views, reading each started intent from
 * the shadow activity and building the next activity from that intent. @Before gives every test a
 * camera with id 0. A test that writes a photo keeps it in taken, which @After deletes.
 */
package com.pelnelix.itour.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnelix.itour.R;
import com.pelnelix.itour.TestMedia;
import com.pelnelix.itour.utils.GlobalClassLG;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * SHARE tab: take a framed photo -> it is saved -> the grid shows it -> it is deleted; and the
 * screens around it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	File taken;

	@Before
	public void aCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		ShadowCamera.addCameraInfo(0, info);
	}

	@After
	public void removeThePhoto() {
		if (taken != null)
			taken.delete();
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 640 by 480 bitmap at quality 90 gives non-empty JPEG bytes that onPictureTaken can
		// decode.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void takeSaveShowInTheGridAndDelete() {
		TestMedia.registerRawClips();
		ITMainActivity main = Robolectric.setupActivity(ITMainActivity.class);
		main.mTabHost.setCurrentTabByTag("Tab4");
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// The folder may already hold photos, so the later counts are compared with this one.
		int before = grid.getAdapter().getCount();

		main.findViewById(R.id.btnTakePic).performClick();
		Intent take = shadowOf(main).getNextStartedActivity();
		// With no frame chosen yet, the default pair goes to the camera screen.
		assertEquals(R.drawable.pic_frame_top, take.getIntExtra("top", 0));
		assertEquals(R.drawable.pic_frame_bottom, take.getIntExtra("bottom", 0));
		// The camera activity is built from that intent so that it receives the frame extras.
		PicTakeActivity camera = Robolectric.buildActivity(PicTakeActivity.class, take).setup().get();
		camera.btnCapture.performClick();
		// Robolectric's camera hands over empty bytes, which decode to nothing; a device gives a JPEG.
		assertEquals(null, shadowOf(camera).getNextStartedActivity());
		// Handing real JPEG bytes to the callback directly makes the activity save the photo and
		// start the share screen with the photo's path in "File".
		camera.onPictureTaken(jpeg(), camera.camera);
		Intent share = shadowOf(camera).getNextStartedActivity();
		taken = new File(share.getStringExtra("File"));
		assertEquals("/sdcard/Illuminate", taken.getParent());
		assertTrue(taken.length() > 0);

		// Leaving Tab4 and coming back rebuilds the grid, which is how it picks up the new file;
		// the grid is then looked up again.
		main.mTabHost.setCurrentTabByTag("Tab1");
		main.mTabHost.setCurrentTabByTag("Tab4");
		grid = (GridView) main.findViewById(R.id.gridView);
		assertEquals(before + 1, grid.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.no_data_field).getVisibility());
		// Each image view's tag is its file's absolute path, so the new photo's cell is found by
		// its tag rather than by assuming its position.
		int mine = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (taken.getAbsolutePath().equals(grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_image).getTag()))
				mine = i;
		View cell = grid.getAdapter().getView(mine, null, grid);
		cell.findViewById(R.id.grid_item_image).performClick();
		assertEquals(taken.getAbsolutePath(), shadowOf(main).getNextStartedActivity().getStringExtra("File"));

		// A long click turns on edit mode: the label offers Cancel, and cells built afterwards
		// show outside_imageview, hence the fresh getView call.
		cell.findViewById(R.id.grid_item_image).performLongClick();
		TextView label = (TextView) main.findViewById(R.id.options_lable);
		assertEquals("Cancel", label.getText().toString());
		cell = grid.getAdapter().getView(mine, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.outside_imageview).getVisibility());
		cell.findViewById(R.id.outside_imageview).performClick();
		// Confirming the dialog deletes the file; idling the main looper runs any work posted to
		// it before the checks below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(taken.exists());
		assertEquals(before, grid.getAdapter().getCount());
		label.performClick();
		assertEquals("Edit", label.getText().toString());
	}

	@Test
	public void aFolderThatCannotBeListedShowsAnEmptyGrid() throws Exception {
		// Removing an empty folder and creating a plain file at the same path leaves nothing that
		// can be listed; createNewFile is asserted so the test cannot pass with a real folder
		// still there.
		File folder = new File("/sdcard/Illuminate/");
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		try {
			TestMedia.registerRawClips();
			ITMainActivity main = Robolectric.setupActivity(ITMainActivity.class);
			main.mTabHost.setCurrentTabByTag("Tab4");
			assertEquals(0, ((GridView) main.findViewById(R.id.gridView)).getAdapter().getCount());
			assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_field).getVisibility());
		} finally {
			// Removed in finally so that later tests can create the folder again.
			folder.delete();
		}
	}

	@Test
	public void frameScreenPassesTheChosenPairBack() {
		PicTakeActivity camera = Robolectric.setupActivity(PicTakeActivity.class);
		// The frame button opens the chooser, and its intent is then used to build
		// PicFrameActivity.
		camera.btnFrame.performClick();
		Intent frames = shadowOf(camera).getNextStartedActivity();
		ActivityController<PicFrameActivity> screen = Robolectric.buildActivity(PicFrameActivity.class, frames).setup();
		// After a rotation the frames come back with their images.
		screen.recreate();
		PicFrameActivity chooser = screen.get();
		assertTrue(((ImageView) chooser.findViewById(R.id.imgTop)).getDrawable() != null);
		((ViewPager) chooser.findViewById(R.id.pager)).setCurrentItem(1);
		chooser.findViewById(R.id.btnStart).performClick();
		Intent chosen = shadowOf(chooser).getNextStartedActivity();
		assertEquals(PicTakeActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(R.drawable.pic_frame_top_2, chosen.getIntExtra("top", 0));
		assertEquals(R.drawable.pic_frame_bottom_2, chosen.getIntExtra("bottom", 0));
	}

	@Test
	public void photoIsSharedWithTheHashTagAndTheTagShowsItsPosts() throws Exception {
		// Set before the share screen is built; the same tag becomes the send text and, with #
		// encoded as %23, the search in the URL below.
		GlobalClassLG.lg_hashtags = "#DaltonCivilWar";
		taken = File.createTempFile("photo", ".jpg");
		// Real JPEG bytes, so the file named in the "File" extra holds an image.
		java.nio.file.Files.write(taken.toPath(), jpeg());
		PicShareActivity share = Robolectric.buildActivity(PicShareActivity.class,
				new Intent().putExtra("File", taken.getAbsolutePath())).setup().get();
		share.btnShare.performClick();
		// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
		// does.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("#DaltonCivilWar", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("file://" + taken.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		GTCTwitterHashTags posts = Robolectric.setupActivity(GTCTwitterHashTags.class);
		// The hashtag screen's WebView is the first child of the content frame.
		WebView web = (WebView) ((ViewGroup) posts.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://twitter.com/search?q=%23DaltonCivilWar", shadowOf(web).getLastLoadedUrl());
	}
}
