/*
 * Tests MainActivity as an activity, started over a valid expansion file: it holds a GLSurfaceView
 * and starts with language 1. The back key either asks before exit or, once assigned, goes to the
 * engine as a key event that is read once. Touches are clamped to the view and buffered per
 * pointer until syncTouchInfo clears them. The render loop, driven here by calling onDrawFrame
 * directly, initialises after GC_COUNT frames and suspends while the keyguard is in restricted
 * input mode.
 */
package com.valvirio.android_googleplay.ffl_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	/**
	 * Kept so a test can pause, resume and destroy the same activity.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void start() throws Exception
	{
		Host.writeObb(Host.validObb());
		controller = Host.startMain();
		main = controller.get();
	}

	/**
	 * A full press, down then up, then the posted work is run so any dialog it shows is there for
	 * the checks.
	 */
	void pressBack()
	{
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void startsWithGlViewAndLanguage()
	{
		ViewGroup content = main.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertEquals(1, MainActivity.getLanguage());
	}

	@Test
	public void backKeyAsksBeforeExit()
	{
		pressBack();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.string(R.string.CLOSE_APP_TITLE), shadowOf(exit).getTitle());
		assertEquals(Host.string(R.string.CLOSE_APP), Host.message(exit));
		Host.click(exit, DialogInterface.BUTTON_NEGATIVE);
		// The negative button closes the dialog and leaves the activity running.
		assertFalse(exit.isShowing() || main.isFinishing());
	}

	@Test
	public void assignedBackKeyGoesToEngineOnce()
	{
		// With 1 assigned, the back key skips the exit dialog; the engine reads it as key 2 once,
		// and the next read gives 0.
		MainActivity.assignBackButton(1);
		pressBack();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, MainActivity.getKeyEvent());
		assertEquals(0, MainActivity.getKeyEvent());
		pressBack();
		// A press still waiting is dropped when the assignment is set back to 0, so the read after
		// it gives 0.
		MainActivity.assignBackButton(0);
		assertEquals(0, MainActivity.getKeyEvent());
	}

	@Test
	public void touchesAreClampedAndBuffered()
	{
		// After this call the view width is 800, as the next test shows; the checks below keep
		// touches 12 pixels inside 800 by 480: 3 → 12, 795 → 788, 479 → 468.
		main.onSurfaceChanged(null, 480, 800);
		assertEquals(12, main.adjustTouchX(3), 0);
		assertEquals(788, main.adjustTouchX(795), 0);
		assertEquals(468, main.adjustTouchY(479), 0);
		assertTrue(main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

		main.setTouchInfo(MainActivity.TOUCH_TYPE_DOWN, 1, 10, 20);
		// A move before the sync keeps the pending DOWN type but takes the newer X of 30, so the
		// down is not lost.
		main.setTouchInfo(MainActivity.TOUCH_TYPE_MOVE, 1, 30, 40);
		main.setTouchInfo(MainActivity.TOUCH_TYPE_DOWN, 2, 1, 1);
		assertEquals(MainActivity.TOUCH_TYPE_DOWN, main.m_TouchInfo[1].Type);
		assertEquals(30, main.m_TouchInfo[1].X, 0);
		// An UP replaces the DOWN, and syncTouchInfo then clears the slot to NONE.
		main.setTouchInfo(MainActivity.TOUCH_TYPE_UP, 1, 50, 60);
		assertEquals(MainActivity.TOUCH_TYPE_UP, main.m_TouchInfo[1].Type);
		main.syncTouchInfo();
		assertEquals(MainActivity.TOUCH_TYPE_NONE, main.m_TouchInfo[1].Type);
	}

	@Test
	public void renderLoopInitsOnceAndResumesAfterPause()
	{
		main.onSurfaceChanged(null, 480, 800);
		assertEquals(800, main.m_ViewWidth);
		MainActivity.m_IsGLEnable = true; // as the GL host's surface factory sets it
		// After GC_COUNT frames the engine is initialised and the frame counter has wrapped back
		// to 0.
		for (int i = 0; i < MainActivity.GC_COUNT; i++)
		{
			main.onDrawFrame(null);
		}
		assertTrue(main.m_IsInitialize);
		assertEquals(0, main.mGcCount);

		controller.pause().resume();
		main.onSurfaceCreated(null, null);
		main.onSurfaceChanged(null, 480, 800);
		KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
		// A locked keyguard for SUSPEND_COUNT frames suspends the loop; one frame after it
		// unlocks, the loop runs again.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		for (int i = 0; i < MainActivity.SUSPEND_COUNT; i++)
		{
			main.onDrawFrame(null);
		}
		assertTrue(main.isSuspend);
		shadowOf(keyguard).setinRestrictedInputMode(false);
		main.onDrawFrame(null);
		assertFalse(main.isSuspend);
		controller.destroy();
	}

	@Test
	public void engineOnlyNativesAreLinked()
	{
		// These calls pass if they return; only the first checks a value.
		assertEquals(7, MainActivityb.a(7));
		MainActivity.encode(new byte[4], 4);
		main.resetTouch();
	}
}
