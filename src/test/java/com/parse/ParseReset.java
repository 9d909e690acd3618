package com.parse;

/**
 * Robolectric makes a new Application for each test in one process, while Parse may be
 * initialised once a process: this lets the next Application initialise it again.
 */
public class ParseReset {
	public static void destroy() {
		ParsePlugins.reset();
	}
}
