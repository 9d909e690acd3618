/*
 * Tests the expansion-file path. The receiver starts GoogleDownloader only while the main file is
 * absent, and the downloader's licence check is refused so no file appears. A stored entry in a
 * hand-built zip is found at its exact byte offset, and the detail screen plays a track from it.
 * Each test deletes the zip afterwards.
 */
package com.pelnelix.itdaltoncivilwar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.pelnelix.itour.ITWayPointActivity;
import com.pelnelix.itour.R;
import com.pelnelix.itour.Records;
import com.pelnelix.itour.Wait;
import com.pelnelix.itour.parse.SerializerClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The expansion file: the receiver, its licence-checked download service, and audio read from
 * the main expansion zip.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
	/**
	 * The stored entry's bytes, read back to check its offset and length.
	 */
	static final byte[] CLIP = "a stored clip".getBytes();
	Application app;
	File main;

	@Before
	public void paths() {
		app = RuntimeEnvironment.getApplication();
		// For package p this gives Android/obb/p/main.1.p.obb, the main file of version 1.
		main = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName() + "/main.1." + app.getPackageName() + ".obb");
	}

	@After
	public void removeTheZip() {
		// Removing the zip keeps one test's file from making the next test see the main file as
		// present.
		main.delete();
	}

	public void writeZip() throws Exception {
		main.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(main));
		// This entry keeps the default deflated method, so it has no uncompressed byte range to
		// hand out.
		zip.putNextEntry(new ZipEntry("readme.txt"));
		zip.write("compressed text compressed text".getBytes());
		ZipEntry stored = new ZipEntry("audio_9_the_march.mp3");
		// A stored entry must have its size and CRC set before it is written, or ZipOutputStream
		// throws.
		stored.setMethod(ZipEntry.STORED);
		stored.setSize(CLIP.length);
		CRC32 crc = new CRC32();
		crc.update(CLIP);
		stored.setCrc(crc.getValue());
		// Four bytes of extra data sit between the name and the clip in the local header, so the
		// reported offset must count them.
		stored.setExtra(new byte[] { 1, 2, 3, 4 });
		zip.putNextEntry(stored);
		zip.write(CLIP);
		zip.close();
	}

	@Test
	public void receiverStartsTheServiceOnlyWhileTheMainFileIsMissing() throws Exception {
		// An empty intent is enough, since the receiver's choice turns only on whether the main
		// file exists.
		new GoogleDownloadReceiver().onReceive(app, new Intent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GoogleDownloader.class.getName(), started.getComponent().getClassName());

		writeZip();
		new GoogleDownloadReceiver().onReceive(app, new Intent());
		// Once the zip exists, no service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theLicenceCheckRefusesAndNothingIsDownloaded() {
		GoogleDownloader service = Robolectric.buildService(GoogleDownloader.class).create().startCommand(0, 1).get();
		assertEquals(DownloaderService.STATUS_LICENSE_REFUSED, service.getStatus());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// A refused licence leaves no main file behind.
		assertTrue(!main.exists());
	}

	@Test
	public void aStoredEntryIsFoundAndATrackThatIsNoRawResourcePlaysFromIt() throws Exception {
		writeZip();
		AssetFileDescriptor entry = new ZipResourceFile(main.getPath()).getAssetFileDescriptor("audio_9_the_march.mp3");
		assertEquals(CLIP.length, entry.getLength());
		byte[] read = new byte[CLIP.length];
		FileInputStream in = new FileInputStream(main);
		// Reading exactly CLIP.length bytes from the reported offset must give back the clip
		// unchanged.
		in.skip(entry.getStartOffset());
		in.read(read);
		in.close();
		assertArrayEquals(CLIP, read);
		// A deflated entry gives no descriptor.
		assertNull(new ZipResourceFile(main.getPath()).getAssetFileDescriptor("readme.txt"));

		// The track is no raw resource: the only player the detail screen can make is on the zip's entry.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The "Audio" field's list names the track, which the detail screen then plays.
		Intent intent = new Intent(app, ITWayPointActivity.class).putExtra("Intent Waypoint", SerializerClass.serializeObject(
				Records.waypoint(9, "Title", "The March", "Audio", new ArrayList<Object>(Arrays.asList("audio_9_the_march")))));
		ITWayPointActivity detail = Robolectric.buildActivity(ITWayPointActivity.class, intent).setup().get();
		// The wait ends once the player is prepared and the play button is enabled.
		Wait.until(() -> detail.findViewById(R.id.btnPlayPause).isEnabled());
	}
}
