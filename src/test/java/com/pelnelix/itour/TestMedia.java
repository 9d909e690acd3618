package com.pelnelix.itour;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * Robolectric's MediaPlayer plays only clips it knows: this gives it each raw clip's length, as
 * the device would read it from the file.
 */
public class TestMedia {
	public static final int CLIP_MS = 90000;

	public static void registerRawClips() {
		Context context = RuntimeEnvironment.getApplication();
		for (Field field : R.raw.class.getFields()) {
			try {
				ShadowMediaPlayer.addMediaInfo(
						DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + field.getInt(null)),
						new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}
}
