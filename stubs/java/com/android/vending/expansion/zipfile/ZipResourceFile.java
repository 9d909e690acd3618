/* Stand-in for the Play Store's APK expansion zip library (not served here): reads a zip's central
 * directory so that a stored (uncompressed) entry can be played straight from the file. */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class ZipResourceFile {
	static final int END_SIGNATURE = 0x06054b50;
	static final int ENTRY_SIGNATURE = 0x02014b50;

	/** Entry name -> {file, data offset, length, compression method}. */
	final HashMap<String, Object[]> entries = new HashMap<String, Object[]>();

	public ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	/** Entries of a later file replace those of the same name. */
	void addPatchFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			int tail = (int) Math.min(raf.length(), 65557);
			ByteBuffer end = read(raf, raf.length() - tail, tail);
			int at = tail - 22;
			while (at >= 0 && end.getInt(at) != END_SIGNATURE)
				at--;
			if (at < 0)
				throw new IOException("not a zip file: " + zipFileName);
			int count = end.getShort(at + 10) & 0xffff;
			ByteBuffer dir = read(raf, end.getInt(at + 16) & 0xffffffffL, end.getInt(at + 12));
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(pos) != ENTRY_SIGNATURE)
					throw new IOException("bad central directory in " + zipFileName);
				int method = dir.getShort(pos + 10) & 0xffff;
				long size = dir.getInt(pos + 20) & 0xffffffffL;
				int nameLength = dir.getShort(pos + 28) & 0xffff;
				int extraLength = dir.getShort(pos + 30) & 0xffff;
				int commentLength = dir.getShort(pos + 32) & 0xffff;
				long header = dir.getInt(pos + 42) & 0xffffffffL;
				byte[] name = new byte[nameLength];
				dir.position(pos + 46);
				dir.get(name);
				ByteBuffer local = read(raf, header, 30);
				long offset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
				entries.put(new String(name, "UTF-8"), new Object[] { file, offset, size, method });
				pos += 46 + nameLength + extraLength + commentLength;
			}
		} finally {
			raf.close();
		}
	}

	static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The entry's bytes within its zip; null when there is no such entry or it is compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		Object[] entry = entries.get(assetPath);
		if (entry == null || (Integer) entry[3] != 0)
			return null;
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open((File) entry[0], ParcelFileDescriptor.MODE_READ_ONLY);
		return new AssetFileDescriptor(pfd, (Long) entry[1], (Long) entry[2]);
	}
}
