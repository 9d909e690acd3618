/* Stand-in for the Play Store's APK expansion zip library (not served here): only the members this app calls. */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/** The app's expansion file of that kind ("main" or "patch") and version in its obb folder. */
	public static File expansionFile(Context ctx, String kind, int version) {
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + ctx.getPackageName());
		return new File(folder, kind + "." + version + "." + ctx.getPackageName() + ".obb");
	}

	/**
	 * Opens the main expansion file, and the patch file when its version is above 0; null when
	 * neither is there.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		ZipResourceFile zip = null;
		File main = expansionFile(ctx, "main", mainVersion);
		if (main.isFile())
			zip = new ZipResourceFile(main.getPath());
		File patch = expansionFile(ctx, "patch", patchVersion);
		if (patchVersion > 0 && patch.isFile()) {
			if (zip == null)
				zip = new ZipResourceFile(patch.getPath());
			else
				zip.addPatchFile(patch.getPath());
		}
		return zip;
	}
}
