package com.pelnelix.common;

import android.content.Context;

/**
 * Looks up the app's resources by name. Each lookup gives -1 when there is no such resource.
 */
public class PIResourceUtils {

	public static int getLayoutResId(String name, Context ctx) {
		return getResId(name, "layout", ctx);
	}

	public static int getDrawableResId(String name, Context ctx) {
		return getResId(name, "drawable", ctx);
	}

	public static int getRawResId(String name, Context ctx) {
		return getResId(name, "raw", ctx);
	}

	static int getResId(String name, String type, Context ctx) {
		if (name == null || name.length() == 0)
			return -1;
		int id = ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
		return id == 0 ? -1 : id;
	}
}
