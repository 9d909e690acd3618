/*
 * Builds a row of thumbnail image buttons that act as page indicators; buttons are added and
 * removed only at the end, and each is tagged with its index. Clicking a button selects it: the
 * previous button is dimmed to alpha 80, the chosen one is shown at 255, currentPage is recorded
 * and the optional delegate is told. The row is a LinearLayout centred horizontally inside a
 * RelativeLayout, and its width is recomputed from the buttons after each change. The constructor
 * creates both views, so pushImageButton can be called right away.
 */
package com.pelnelix.itour;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnelix.itour.utils.ITLayoutUtils;

import java.util.ArrayList;

public class ITThumbsPagerControl {
	int currentPage;
	public ITThumbsPagerHandler delegate;
	RelativeLayout mainContainer;
	LinearLayout container;
	ArrayList<ImageButton> imageButtons;
	Context context;
	LinearLayout.LayoutParams params;
	ImageButton selectedImageButton;
	int margin;
	
	public ITThumbsPagerControl(Context ctx)
	{
		currentPage = 0;
		context = ctx;
		imageButtons = new ArrayList<ImageButton>();
		margin = 5;
		
		// Each thumb is 10 units converted by getPixelAdjustedValue, with a 5-pixel margin on
		// every side, and is centred vertically.
		params = new LinearLayout.LayoutParams(ITLayoutUtils.getPixelAdjustedValue(ctx, 10), ITLayoutUtils.getPixelAdjustedValue(ctx, 10));
		params.setMargins(margin, margin, margin, margin);
		params.gravity=Gravity.CENTER_VERTICAL;
		
		// The returned view is discarded here because later calls hand back this same
		// mainContainer.
		getPagerControlView(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Each container is created only once, so _params only take effect on the first call.
	 */
	public View getPagerControlView(LinearLayout.LayoutParams _params)
	{
		if (mainContainer == null)
		{
			mainContainer = new RelativeLayout(context);
			mainContainer.setLayoutParams(_params);
		}
		
		if (container == null)
		{
			container = new LinearLayout(context);
			// The width starts at 0 and is set later by resizeContainer; the height follows the
			// outer params.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, _params.height);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
			container.setLayoutParams(params);
			
			mainContainer.addView(container, params);
		}

		return mainContainer;
	}
	
	public void pushImageButton(ImageButton imageButton)
	{
		imageButton.setBackgroundResource(0);
		imageButton.setLayoutParams(params);
		imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		imageButton.setPadding(0, 0, 0, 0);
		imageButton.setAlpha(80);
		imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vw) {
				ImageButton imageButton = (ImageButton)vw;
				setCurrentPage((Integer)imageButton.getTag());
			}
		});
		// The tag is the button's index before it is added, and the click handler reads it back as
		// the page number. Removing only from the end keeps tags equal to list positions.
		imageButton.setTag(imageButtons.size());
		
		imageButtons.add(imageButton);
		container.addView(imageButton);
		
		resizeContainer();
		
		// The first button pushed becomes the selected page automatically.
		if (selectedImageButton == null)
			setCurrentPage(0);
	}
	
	public void popImageView()
	{
		// Throws IndexOutOfBoundsException when the list is already empty.
		ImageButton imageButton = imageButtons.get(imageButtons.size() - 1);
		imageButtons.remove(imageButton);
		container.removeView(imageButton);
		// A removed selected button is forgotten, so page 0 is selected below.
		if (imageButton == selectedImageButton)
			selectedImageButton = null;
		
		if (imageButtons.size() > 0)
		{
			resizeContainer();
			if (selectedImageButton == null)
				setCurrentPage(0);
		}
		else
			mainContainer.setBackgroundResource(0);
	}
	
	public void resizeContainer()
	{
		int width = 0;
		
		for (int i = 0; i < imageButtons.size(); i++)
		{
			ImageButton imgButton = imageButtons.get(i);
			// Sums each button's layout width plus both margins; for example, three 20 px buttons
			// with a margin of 5 give 3 × 30 = 90.
			width += (imgButton.getLayoutParams().width + margin * 2);
		}
		
		int x = (mainContainer.getLayoutParams().width - width) / 2;
		RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		_params.width = width;
		container.setLayoutParams(_params);
	}
	
	public void rearrangeSubviews()
	{
		// With an even count, buttons are paired outward from the middle (n/2-1 with n/2, then
		// n/2-2 with n/2+1). Each pair's padding is set from running offsets that start at the
		// container's centre. Measured widths are read here, which are 0 until layout has run.
		if (imageButtons.size() % 2 == 0)
		{
			Point center = new Point(container.getWidth() / 2, container.getHeight() / 2);
			Point prevLeft = new Point(center.x + margin / 2, center.y);
			Point prevRight = new Point(center.x - margin / 2, center.y);
			
			int j = imageButtons.size() / 2 - 1;
			for (int i = imageButtons.size() / 2; i < imageButtons.size(); i++)
			{
				ImageButton left = imageButtons.get(j);
				ImageButton right = imageButtons.get(i);

				left.setPadding(0, 0, prevLeft.x + margin, 0);
				prevLeft = new Point(prevLeft.x + left.getWidth(), prevLeft.y);

				right.setPadding(prevRight.x + margin, 0, 0, 0);
				prevRight = new Point(prevRight.x + right.getWidth(), prevLeft.y);
				
				j--;
			}
		}
		else
		{
			// With an odd count, the middle button at index n/2 anchors the offsets and pairs
			// start one place either side of it. With a single button, no padding is changed.
			Point center = new Point(container.getWidth() / 2, container.getHeight() / 2);
			
			int k = imageButtons.size() / 2;
			if (imageButtons.size() < 2)
				k = 0;
			
			ImageButton imgView = imageButtons.get(k);
			Point prevLeft = new Point(center.x - imgView.getWidth() / 2, center.y);
			Point prevRight = new Point(center.x + imgView.getWidth() / 2, center.y);
			
			int j = imageButtons.size() / 2 - 1;
			if (imageButtons.size() > 2)
			for (int i = imageButtons.size() / 2 + 1; i < imageButtons.size(); i++)
			{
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
	
	public void setCurrentPage(int page)
	{
		// Out-of-range pages are ignored, leaving the selection unchanged and the delegate
		// uncalled.
		if (page < 0 || page >= imageButtons.size())
			return;
		
		if (selectedImageButton != null)
		{
			selectedImageButton.setPadding(0, 0, 0, 0);
			selectedImageButton.setBackgroundResource(0);
			selectedImageButton.setAlpha(80);
		}
		
		selectedImageButton = imageButtons.get(page);
		selectedImageButton.setPadding(0, 0, 0, 0);
		selectedImageButton.setAlpha(255);
		currentPage = page;
		
		// The delegate hears every valid selection, including reselecting the current page and the
		// automatic selection made on a push.
		if (delegate != null)
			delegate.movedToPage(page);
	}
	
	public interface ITThumbsPagerHandler
	{
		public void movedToPage(int page);
	}
}
