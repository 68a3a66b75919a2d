/*
 * Starts whatever activity the manifest gives for the MAIN/LAUNCHER intent, with that intent, and
 * runs the main looper for 3 seconds in steps of 50 ms. Each dialog that shows in that time is
 * printed once with its title and message. Nothing is checked, so the test fails only if the
 * launch itself throws.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as a phone's launcher does: the activity that the MAIN/LAUNCHER
 * intent resolves to runs for a few seconds, and each dialog it shows is printed.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The class to launch comes from resolving the intent against the manifest, not from the
		// code.
		ActivityInfo info = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
		System.out.println("Launching " + info.name);
		Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
				intent.setClassName(context, info.name)).setup();
		// A set, so each dialog prints once even though the loop sees it on every pass.
		Set<Dialog> shown = new HashSet<>();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				// Shown dialogs stay on the list after they are dismissed, so only those still
				// showing are printed.
				if (dialog.isShowing() && shown.add(dialog))
				{
					ShadowAlertDialog s = Shadow.extract(dialog);
					System.out.println("Dialog: [" + s.getTitle() + "] " + s.getMessage());
				}
			}
		}
	}
}
