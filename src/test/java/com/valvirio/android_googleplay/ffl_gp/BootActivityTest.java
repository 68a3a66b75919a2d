/*
 * Robolectric tests of BootActivity, the activity that shows a progress dialog titled with the app
 * name while a check runs and then decides whether the game may start. With no input from the
 * test, the check ends in an ERROR dialog whose positive button finishes the activity without
 * starting another. A RETRY answer passed to dontAllow offers a second try through a
 * DOWNLOAD_ERROR dialog. A second BootActivity finishes at once when a task based on BootActivity
 * is already running. The last test checks that BootActivity and MainActivity both report the
 * manifest's version code.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.vending.licensing.Policy;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest
{
	@Test
	public void launchIsRefusedAndOkFinishes() throws Exception
	{
		// Two launches in a row, so anything the first launch leaves in static state would change
		// the outcome of the second.
		for (int launch = 0; launch < 2; launch++)
		{
			BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
			ProgressDialog progress = boot.dlg;
			assertTrue(progress.isShowing());
			assertEquals(Host.string(R.string.app_name), shadowOf(progress).getTitle());
			assertEquals(Host.string(R.string.CONNECTING), shadowOf(progress).getMessage());
			// The ERROR dialog comes without any input from the test, so the check answers on its
			// own here; its positive button must finish the activity.
			Host.click(Host.awaitDialog(R.string.ERROR), DialogInterface.BUTTON_POSITIVE);
			assertTrue(boot.isFinishing());
			// No activity is started after a refusal, so MainActivity is never reached.
			assertNull(shadowOf(boot).getNextStartedActivity());
		}
	}

	@Test
	public void retryAsksAndChecksAgain() throws Exception
	{
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		Host.awaitDialog(R.string.ERROR);
		// The callback is called directly with the RETRY reason; the DOWNLOAD_ERROR dialog it
		// shows starts the check again on its positive button, which again ends in ERROR.
		boot.dontAllow(Policy.RETRY);
		Host.click(Host.awaitDialog(R.string.DOWNLOAD_ERROR), DialogInterface.BUTTON_POSITIVE);
		Host.awaitDialog(R.string.ERROR);
		assertNull(shadowOf(boot).getNextStartedActivity());
	}

	@Test
	public void secondInstanceFinishesAtOnce() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// The task is topped by MainActivity and runs two activities; only its base activity
		// changes between the two cases below.
		task.numRunning = 2;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(List.of(task));

		// A task based on another app's activity holds only one of ours.
		task.baseActivity = new ComponentName("other.app", "other.app.Home");
		// The task's base belongs to another package, so a new BootActivity must not finish and
		// goes on to show the ERROR dialog.
		assertFalse(Robolectric.buildActivity(BootActivity.class).create().get().isFinishing());
		Host.awaitDialog(R.string.ERROR);

		task.baseActivity = new ComponentName(app, BootActivity.class);
		// Clears the dialogs shown by the first instance, so the null check below sees only what
		// the second instance shows.
		ShadowDialog.reset();
		// With BootActivity as the task's base, the task counts as ours, so the new instance
		// finishes during create and shows no dialog at all.
		assertTrue(Robolectric.buildActivity(BootActivity.class).create().get().isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void versionCodeComesFromManifest()
	{
		// The activity is created before the version codes are read; MainActivity gives its code
		// as bytes, hence the String wrapper.
		Robolectric.buildActivity(BootActivity.class).create();
		assertEquals("113", BootActivity.GetVersionCode());
		assertEquals("113", new String(MainActivity.GetVersionCode()));
	}
}
