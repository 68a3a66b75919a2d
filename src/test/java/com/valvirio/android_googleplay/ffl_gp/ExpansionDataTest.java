/*
 * Tests how MainActivity checks the expansion file at start. A file that begins with DATA_CHUNK
 * and holds its own size passes, sets the success flag and writes a 17-byte option file guarded by
 * a checksum. Any other file is deleted with the data folder's contents, and a download is
 * offered. Accepting starts CustomDownloaderService, whose refusal brings a DOWNLOAD_ERROR dialog
 * that asks again each time; declining sets the error flag. The alarm receiver and the engine's
 * startDownload call also lead back to the download.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDataTest
{
	/**
	 * The application records the services that are started, so the tests can see which one was
	 * started.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void validFileSucceedsAndWritesOptionFile() throws Exception
	{
		Host.writeObb(Host.validObb());
		Host.startMain();
		assertTrue(MainActivity.IsResourceDLSuccess());
		assertFalse(MainActivity.IsResourceDLExec());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		File option = new File(MainActivity.getSDDataPath(), "dl.bin");
		byte[] written = Files.readAllBytes(option.toPath());
		// The option file is 17 bytes, and loadOption accepts it as written.
		assertEquals(17, written.length);
		assertTrue(MainActivity.loadOption());

		// a changed byte fails the checksum; the next start writes the file again
		try (RandomAccessFile file = new RandomAccessFile(option, "rw"))
		{
			// write(int) stores only the low 8 bits, so the first byte changes by one.
			file.write(written[0] + 1);
		}
		assertFalse(MainActivity.loadOption());
		Host.startMain();
		// The next start writes the same 17 bytes again, so the content depends only on the valid
		// expansion file.
		assertArrayEquals(written, Files.readAllBytes(option.toPath()));
	}

	@Test
	public void fileNeedsHeaderAndItsOwnSize() throws Exception
	{
		// No file at all fails the check.
		assertFalse(MainActivity.checkResourceFile());
		Host.writeObb(Host.validObb());
		assertTrue(MainActivity.checkResourceFile());
		// A different first int fails even though the size is right.
		Host.writeObb(Host.obb(0x4646444D, 16));
		assertFalse(MainActivity.checkResourceFile());
		// The right header with 15 as the size fails, because the file is 16 bytes long.
		Host.writeObb(Host.obb(MainActivity.DATA_CHUNK, 15));
		assertFalse(MainActivity.checkResourceFile());
	}

	@Test
	public void invalidFileEmptiesFoldersAndOffersDownload() throws Exception
	{
		// Sixteen zero bytes fail the header check; the junk file shows that the whole data folder
		// is emptied, not only the expansion file.
		File obb = Host.writeObb(new byte[16]);
		File junk = new File(MainActivity.getSDDataPath(), "junk");
		junk.getParentFile().mkdirs();
		junk.createNewFile();
		Host.startMain();
		assertFalse(obb.exists() || junk.exists());
		assertEquals(Host.string(R.string.DOWNLOAD_TITLE), shadowOf(Host.awaitDialog(R.string.DOWNLOAD_START)).getTitle());
		assertFalse(MainActivity.IsResourceDLSuccess());
		// While the download offer is showing, both the exec flag and the downloading flag are
		// set.
		assertTrue(MainActivity.IsResourceDLExec() && MainActivity.IsResourceDLNowDownload());
	}

	@Test
	public void downloadIsRefusedAndRetried() throws Exception
	{
		MainActivity main = Host.startMain().get();
		Host.click(Host.awaitDialog(R.string.DOWNLOAD_START), DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CustomDownloaderService.class.getName(), started.getComponent().getClassName());

		// Running the service's command starts its check, which is refused here, so the activity
		// shows DOWNLOAD_ERROR.
		Host.downloader.withIntent(started).startCommand(0, 1);
		AlertDialog error = Host.awaitDialog(R.string.DOWNLOAD_ERROR);
		Host.click(error, DialogInterface.BUTTON_POSITIVE);
		AlertDialog again = Host.awaitDialog(R.string.DOWNLOAD_ERROR);
		// The positive button retries, and the retry shows a new dialog rather than reusing the
		// old one.
		assertTrue(again != error);

		// NO ends the download and calls finish(), which asks before closing
		Host.click(again, DialogInterface.BUTTON_NEGATIVE);
		Host.click(Host.awaitDialog(R.string.CLOSE_APP), DialogInterface.BUTTON_NEGATIVE);
		// Declining the close question keeps the activity, and the download ends with neither flag
		// set.
		assertFalse(main.isFinishing() || MainActivity.IsResourceDLExec() || MainActivity.IsResourceDLError());
	}

	@Test
	public void declinedDownloadIsAnError() throws Exception
	{
		Host.startMain();
		// Declining the first offer counts as an error and ends the download.
		Host.click(Host.awaitDialog(R.string.DOWNLOAD_START), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(MainActivity.IsResourceDLError());
		assertFalse(MainActivity.IsResourceDLExec() || MainActivity.IsResourceDLNowDownload());
	}

	@Test
	public void alarmRestartsService()
	{
		// The intent carries no extras; the receiver must still start the download service.
		new CustomAlarmReceiver().onReceive(app, new Intent());
		assertEquals(CustomDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void engineAsksForRedownload() throws Exception
	{
		Host.writeObb(Host.validObb());
		Host.startMain();
		// The engine can ask for a new download even when the file is valid; accepting shows the
		// first offer and clears the success flag.
		MainActivity.startDownload();
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.string(R.string.DOWNLOAD_TITLE), shadowOf(ask).getTitle());
		Host.click(ask, DialogInterface.BUTTON_POSITIVE);
		Host.awaitDialog(R.string.DOWNLOAD_START);
		assertFalse(MainActivity.IsResourceDLSuccess());
	}
}
