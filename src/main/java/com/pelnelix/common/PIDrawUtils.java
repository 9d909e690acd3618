package com.pelnelix.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a label onto a mutable bitmap, such as a map pin's number.
 */
public class PIDrawUtils {

	public static Bitmap drawTextOnImage(Bitmap bmp, String text, float x, float y) {
		return drawTextOnImage(bmp, text, x, y, Color.WHITE, 20, 2, Typeface.DEFAULT_BOLD);
	}

	/**
	 * The text's baseline starts at x, y. A stroke width above 0 outlines it in black first.
	 */
	public static Bitmap drawTextOnImage(Bitmap bmp, String text, float x, float y, int color, int textSize,
			int strokeWidth, Typeface typeface) {
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(Color.BLACK);
			canvas.drawText(text, x, y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
		return bmp;
	}
}
