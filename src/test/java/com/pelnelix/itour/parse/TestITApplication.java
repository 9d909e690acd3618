package com.pelnelix.itour.parse;

import com.parse.ParseReset;

/**
 * The Application Robolectric uses in tests: the app's own, after undoing the previous test's
 * Parse initialisation.
 */
public class TestITApplication extends ITApplication {
	@Override
	public void onCreate() {
		ParseReset.destroy();
		super.onCreate();
	}
}
