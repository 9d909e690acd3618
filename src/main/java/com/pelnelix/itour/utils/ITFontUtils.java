/*
 * Loads the typeface named by the fontname string resource from the assets fonts folder, and keeps
 * the default typeface when that name is empty.
 */
package com.pelnelix.itour.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.pelnelix.itour.R;

public class ITFontUtils {
	public static Typeface getFontFromAsset(Context ctx) {
		String font = ctx.getResources().getString(R.string.fontname);
    	Typeface tf = Typeface.DEFAULT;
    	if(font!=null && font.length() > 0)
    		tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/"+font);
    	return tf;
	}
}
