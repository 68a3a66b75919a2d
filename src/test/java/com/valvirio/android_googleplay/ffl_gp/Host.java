/*
 * Helpers that the tests share. They run the main looper, wait for and click dialogs, build and
 * place expansion files, and start MainActivity with its download service ready. A test writes an
 * expansion file before startMain, because MainActivity checks it at start, and uses awaitDialog
 * after anything that shows a dialog from another thread or a posted task.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Does the host's part for the tests: runs the main looper, finds dialogs, places expansion files. */
final class Host
{
	static void idle()
	{
		// Runs everything queued on the main looper, so dialogs and callbacks posted there take
		// effect before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits up to 5 s for a showing dialog with the given message, running the main looper. */
	static AlertDialog awaitDialog(int messageId) throws InterruptedException
	{
		// Sleeping 10 ms between passes lets work on other threads post to the looper; 500 passes
		// give about 5 s.
		for (int i = 0; i < 500; i++, Thread.sleep(10))
		{
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a null message into "null" and any CharSequence into a String,
			// so equals compares the text.
			if (dialog != null && dialog.isShowing() && string(messageId).equals(String.valueOf(message(dialog))))
			{
				return dialog;
			}
		}
		throw new AssertionError("no dialog: " + string(messageId));
	}

	static CharSequence message(AlertDialog dialog)
	{
		// AlertDialog has no getter for its message, so it is read from the shadow.
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getMessage();
	}

	static void click(AlertDialog dialog, int button)
	{
		// Clicks the real button, so the dialog's own listener runs, then runs what the listener
		// posted.
		dialog.getButton(button).performClick();
		idle();
	}

	/** A 16-byte expansion file that begins with the given int and holds the given size 8 bytes before its end. */
	static byte[] obb(int header, int size)
	{
		// ByteBuffer writes big-endian by default; example: obb(DATA_CHUNK, 16) puts the header in
		// bytes 0 to 3, 16 in bytes 8 to 11 and zeros elsewhere.
		return ByteBuffer.allocate(16).putInt(0, header).putInt(8, size).array();
	}

	/** An expansion file that begins with "FFDL" and holds its own size 8 bytes before its end. */
	static byte[] validObb()
	{
		return obb(MainActivity.DATA_CHUNK, 16);
	}

	static File writeObb(byte[] data) throws Exception
	{
		// The file goes where MainActivity looks for it: its OBB folder, under the name it builds
		// for "main".
		File file = new File(MainActivity.getOBBDataPath(), MainActivity.getOBBFileName("main"));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
		}
		return file;
	}

	/**
	 * Set by startMain; tests use it to run commands on the same service whose binder the activity
	 * was given.
	 */
	static ServiceController<CustomDownloaderService> downloader;

	/**
	 * Starts MainActivity behind the licence check, as the tests may, with the download service ready to
	 * bind to, then creates its GL surface as the host would.
	 */
	static ActivityController<MainActivity> startMain()
	{
		Application app = RuntimeEnvironment.getApplication();
		downloader = Robolectric.buildService(CustomDownloaderService.class).create();
		// Binding to CustomDownloaderService hands back this instance's binder, so the messages
		// the activity sends reach downloader.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CustomDownloaderService.class),
				downloader.get().onBind(new Intent()));
		// These statics are reset before each start, so an error, execution or GL flag from an
		// earlier start does not carry over.
		MainActivity.m_IsError = false;
		MainActivity.m_IsExecute = false;
		MainActivity.m_IsGLEnable = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().onSurfaceCreated(null, null);
		// The new instance must be the one MainActivity's static calls work on.
		assertEquals(controller.get(), MainActivity.m_sActivity);
		return controller;
	}
}
