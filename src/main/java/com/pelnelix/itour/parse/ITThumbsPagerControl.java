/*
 * Builds a row of thumbnail buttons that serves as a page indicator. A RelativeLayout holds a
 * horizontally centered LinearLayout, whose width resizeContainer sets to the total width of the
 * buttons. pushImageButton appends a button tagged with its index, and clicking the button calls
 * setCurrentPage with that index. setCurrentPage dims the previously selected button, shows the
 * new one at full alpha and tells the delegate. Buttons are removed only from the end, through
 * popImageView.
 */
package com.pelnelix.itour.parse;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnelix.itour.utils.ITLayoutUtils;

import java.util.ArrayList;

public class ITThumbsPagerControl {
	/**
	 * Updated only by setCurrentPage, and only when the requested page is in range.
	 */
	int currentPage = 0;
	Context context;
	LinearLayout container;
	ImageButton selectedImageButton;
	RelativeLayout mainContainer;
	/**
	 * Optional; while it is null, page changes notify no one.
	 */
	public ITThumbsPagerHandler delegate;
	ArrayList<ImageButton> imageButtons;
	/**
	 * Raw pixels on each side of each button. The button size, by contrast, passes through
	 * ITLayoutUtils.getPixelAdjustedValue.
	 */
	int margin;
	LinearLayout.LayoutParams params;

	public ITThumbsPagerControl(Context ctx) {
		context = ctx;
		imageButtons = new ArrayList<ImageButton>();
		margin = 5;
		// Every pushed button is given this one LayoutParams object, so all of them share the same
		// size and margins.
		params = new LinearLayout.LayoutParams(ITLayoutUtils.getPixelAdjustedValue(ctx , 10), ITLayoutUtils.getPixelAdjustedValue(ctx , 10));
		params.setMargins(margin, margin, margin, margin);
		params.gravity = Gravity.CENTER_VERTICAL;
		// Builds both layouts at construction time. Later calls find mainContainer and container
		// already set, so their _params argument has no effect.
		getPagerControlView(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public View getPagerControlView(LinearLayout.LayoutParams _params) {
		
		if (mainContainer == null) {
			mainContainer = new RelativeLayout(context);
			mainContainer.setLayoutParams(_params);
		}

		if (container == null) {
			container = new LinearLayout(context);
			// The container starts with width 0 and gets its real width from resizeContainer. Its
			// height is copied from _params, which is WRAP_CONTENT when called from the
			// constructor.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, _params.height);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			container.setLayoutParams(params);
			mainContainer.addView(container, params);
		}

		return mainContainer;
	}
	
	public void pushImageButton(ImageButton imageButton) {

		imageButton.setBackgroundResource(0);
		imageButton.setLayoutParams(params);
		imageButton.setScaleType(ScaleType.FIT_XY);
		imageButton.setPadding(0, 0, 0, 0);
		// ImageView.setAlpha(int) takes a value from 0 to 255, so 80 draws the button dimmed, and
		// setCurrentPage raises the selected button to 255.
		imageButton.setAlpha(80);

		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton imageButton = (ImageButton) v;
				setCurrentPage((Integer) imageButton.getTag());
			}
		});

		// The tag is the index the button will occupy; for example, the third button pushed gets
		// 2. Tags stay equal to positions because buttons are only ever removed from the end.
		imageButton.setTag(imageButtons.size());
		imageButtons.add(imageButton);

		container.addView(imageButton);

		resizeContainer();

		// The first button pushed becomes selected, which also reports page 0 to the delegate.
		if (selectedImageButton == null)
			setCurrentPage(0);
	}

	public void popImageView() {
		
		// Requires at least one button, since an empty list makes get(-1) throw.
		ImageButton imageButton = imageButtons.get(imageButtons.size() - 1);
		
		imageButtons.remove(imageButton);
		container.removeView(imageButton);
		// If the removed button was selected, selection falls back to page 0. For example, with
		// three buttons and page 2 selected, a pop selects page 0.
		if (imageButton == selectedImageButton)
			selectedImageButton = null;
		
		if (imageButtons.size() > 0) {
			resizeContainer();

			if (selectedImageButton == null)
				setCurrentPage(0);			
		} else {
			mainContainer.setBackgroundResource(0);
		}
		
	}

	/**
	 * Sets the container width to the sum of each button's layout width plus a margin on each
	 * side. If the adjusted size were 20 px, three buttons would give 3 × (20 + 10) = 90.
	 */
	public void resizeContainer() {

		// Sum the widths of all buttons including their margins
		int width = 0;
		for (int i = 0; i < imageButtons.size(); i++) {
			
			ImageButton imgButton = imageButtons.get(i);
			width += imgButton.getLayoutParams().width + margin * 2;
			
		}
		
		int x = (mainContainer.getLayoutParams().width - width) / 2;
		RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		_params.width = width;
		container.setLayoutParams(_params);
	}

	/**
	 * Sets paddings outward from the middle using measured widths, so it needs a completed layout
	 * pass. An even count pairs index j moving down with index i moving up: four buttons give the
	 * pairs (1,2) and then (0,3). An odd count centres the middle button: five buttons give the
	 * middle 2, then (1,3) and (0,4).
	 */
	public void rearrangeSubviews() {
		
		Point prevLeft, prevRight;
		
		if (imageButtons.size() % 2 == 0) { // even
			
			Point center = new Point(container.getWidth() / 2, container.getHeight() / 2);
			
			// The integer division turns margin / 2 into 2 when margin is 5.
			prevLeft = new Point(center.x + margin / 2, center.y);
			prevRight = new Point(center.x - margin / 2, center.y);
			
			int j = imageButtons.size() / 2 - 1;
			for (int i = imageButtons.size() / 2; i < imageButtons.size(); i++) {
				
				ImageButton left = imageButtons.get(j);
				ImageButton right = imageButtons.get(i);
				
				left.setPadding(0, 0, prevLeft.x + margin, 0);
				prevLeft = new Point(prevLeft.x + left.getWidth(), prevLeft.y);
				
				right.setPadding(prevRight.x + margin, 0, 0, 0);
				prevRight = new Point(prevRight.x + right.getWidth(), prevLeft.y);
				
				j--;
			}
			
		} else { // odd
			
			Point center = new Point(container.getWidth() / 2, container.getHeight() / 2);
			
			int k = imageButtons.size() / 2;
			// For a single button, size / 2 is already 0, so this sets k to the value it already
			// has.
			if (imageButtons.size() < 2)
				k = 0;

			ImageButton imgView = imageButtons.get(k);

			prevLeft = new Point(center.x - imgView.getWidth() / 2, center.y);
			prevRight = new Point(center.x + imgView.getWidth() / 2, center.y);
			
			int j = imageButtons.size() / 2 - 1;
			if (imageButtons.size() > 2) {
			    for (int i = imageButtons.size() / 2 + 1; i < imageButtons.size(); i++) {
				
				    ImageButton left = imageButtons.get(j);
				    ImageButton right = imageButtons.get(i);
				
				    left.setPadding(0, 0, prevLeft.x + margin, 0);
				    prevLeft = new Point(prevLeft.x + left.getWidth(), prevLeft.y);
				
				    right.setPadding(prevRight.x + margin, 0, 0, 0);
				    prevRight = new Point(prevRight.x + right.getWidth(), prevLeft.y);
				
				    j--;
			    }
			}
			
		}
	}

	public void setCurrentPage(int page) {

		// Pages outside 0 to size − 1 are ignored without any error. Selecting the page that is
		// already selected still notifies the delegate again.
		if ((page >= 0) && (page < imageButtons.size())) {

			if (selectedImageButton != null) {
				selectedImageButton.setPadding(0, 0, 0, 0);
				selectedImageButton.setBackgroundResource(0);
				selectedImageButton.setAlpha(80);
			}
			
			ImageButton imageButton = imageButtons.get(page);
			selectedImageButton = imageButton;
			
			selectedImageButton.setPadding(0, 0, 0, 0);
			selectedImageButton.setAlpha(255);
			
			currentPage = page;
			if (delegate != null)
				delegate.movedToPage(page);			
		}
	}

	/**
	 * Receives the index of the newly selected page after each setCurrentPage call that is in
	 * range.
	 */
	public interface ITThumbsPagerHandler {
		public void movedToPage(int page);
	}

}
