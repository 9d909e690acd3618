/*
 * Builds its layout in code: the photo from the path in the "File" extra fills the space above a
 * Share button. The button sends that same file, with the hash tag as text, through the system
 * chooser.
 */
package com.pelnelix.itour.parse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnelix.itour.utils.GlobalClassLG;

import java.io.File;

/**
 * Shows the photo named by the "File" extra and shares it, with the tour's hash tag as its text.
 */
public class PicShareActivity extends Activity {
	ImageView photo;
	Button btnShare;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Callers must put a path in "File"; PicTakeActivity passes its saved JPEG's absolute
		// path.
		file = new File(getIntent().getStringExtra("File"));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		photo = new ImageView(this);
		photo.setAdjustViewBounds(true);
		photo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		// Height 0 with weight 1 gives the photo all the height the button leaves.
		root.addView(photo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		btnShare = new Button(this);
		btnShare.setText("Share");
		root.addView(btnShare);
		setContentView(root);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				// This is a file Uri of the saved photo; the image/jpeg type matches
				// PicTakeActivity's JPEG output.
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				share.putExtra(Intent.EXTRA_TEXT, GlobalClassLG.lg_hashtags);
				startActivity(Intent.createChooser(share, "Share"));
			}
		});
	}
}
