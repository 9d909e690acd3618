package com.pelnelix.itour;

/**
 * Pager of full-width screens; listeners hear which screen is shown after a switch.
 */
public class HorizontalPager {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}
}
