package com.pelnelix.itour.utils;

import android.content.Context;
import android.util.TypedValue;

public class ITLayoutUtils {

	public static int getPixelAdjustedValue(Context ctx, int val) {
	    // Convert a dp value to pixels for the screen's density
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, ctx.getResources().getDisplayMetrics());
	}
}
