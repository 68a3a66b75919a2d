/*
 * Decides whether to launch MainActivity by running a Play licensing check first. onCreate first
 * inspects the recent tasks and finishes early if this app's task already has more than one
 * running activity. If not, it either calls execute at once, when a check already succeeded
 * earlier in this process, or it builds a LicenseChecker and shows dialog 0. Creating that dialog
 * starts checkLicense, whose background thread polls the volatile step field that allow sets. The
 * thread then hands off to the UI thread to record success and start MainActivity. Denials and
 * errors show alerts that retry or finish, and cancelling the progress dialog stops the polling
 * thread through cancel.
 */
package com.valvirio.android_googleplay.ffl_gp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.List;

public class BootActivity extends Activity
	implements LicenseCheckerCallback
{
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final String BINARY_ID = "commongp";
	public static final byte[] SALT = new byte[]
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Set by CreateVersionCode and read through GetVersionCode; it stays "" if the package lookup
	 * fails.
	 */
	static private String					m_VersionCode	= "";
	/**
	 * Static, so it outlives this activity instance; a later launch in the same process skips the
	 * license check entirely.
	 */
	static 			boolean 				succeeded		= false;

	LicenseChecker m_Checker = null;
	ProgressDialog dlg;
	/**
	 * Handshake between threads: 0 while waiting, 1 once allow runs, 2 once the polling thread
	 * takes over; volatile so the poller sees writes from the callback thread.
	 */
	volatile	int 	step = 0;
	/**
	 * Set when the progress dialog is cancelled; both polling loops test it after every sleep and
	 * exit, and the UI runnable tests it before launching.
	 */
	volatile	boolean cancel = false;
	
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String pname = getPackageName();
        String mypname;
        mypname = toString();
        // Keeps everything before the last dot; for a string like "a.b.BootActivity@1f2e" this
        // yields "a.b", the package part of this class name.
        mypname = mypname.substring(0, mypname.lastIndexOf("."));
        // Looks at up to five running tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(5);
        this.CreateVersionCode();
        
        if (list != null)
        {
        	for (int i = 0; i < list.size(); i++)
        	{
        		ActivityManager.RunningTaskInfo task = list.get(i);
        		ComponentName topActivity = task.topActivity;
                ComponentName baseActivity = task.baseActivity;
                int count = task.numRunning;
                
                if (topActivity != null && baseActivity != null)
                {
                	if (topActivity.getPackageName().equals(pname))
                	{
                		String cn = baseActivity.getClassName();
                		if ((cn.indexOf(pname) >= 0) ||
                			(cn.indexOf(mypname) >= 0))
                		{
                		}
                		else
                		{
                			// A base activity from another package is not counted, so a task
                			// reporting numRunning 2 under a foreign base counts as 1 and does not
                			// trigger the early finish.
                			count = count - 1;
                		}
                		if (task != null && count > 1)
                		{
                			// アプリが２個以上起動している場合
                			finish();
                			return;
                		}
                		// Only the first task whose top activity belongs to this package is
                		// examined.
                		break;
                	}
                }
        	}
        }
        
        if (succeeded)
        {
        	execute();
        }
        else
        {
	        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	        m_Checker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
	        // onCreateDialog builds dialog 0 on the first call, and that is where checkLicense
	        // actually starts.
	        showDialog(0);
        }
    }

    protected void onDestroy()
    {
    	super.onDestroy();
    	// Still null when the earlier-success path was taken, because no checker is created then.
    	if (m_Checker != null)
    	{
    		m_Checker.onDestroy();
    	}
    }
    
    void checkLicense()
    {
        this.cancel = false;
        step = 0;
        this.dlg = new ProgressDialog(this);
        this.dlg.setTitle(this.getString(R.string.app_name));
        this.dlg.setMessage(this.getString(R.string.CONNECTING));
        this.dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			public void onCancel(DialogInterface arg0)
			{
				cancel = true;
				finish();
			}
        });
        new Thread()
        {
        	public void run()
        	{
        		// checkAccess returns without waiting; the answer arrives later through allow,
        		// dontAllow or applicationError.
        		m_Checker.checkAccess(BootActivity.this);
        		// Polls every 100 ms until allow sets step to 1, or until cancel ends the thread.
        		while (true)
        		{
        			if (step == 1)
        			{
        				step = 2;
        				while (true)
        				{
        					if (step == 2)
        					{
	    	            		runOnUiThread(new Runnable()
	    	            		{
									public void run()
									{
										// cancel is checked again here because the dialog may be
										// cancelled after this runnable was posted.
										if (!cancel)
										{
											succeeded = true;
											dlg.hide();
											execute();
										}
									}
	    	            		});
	    	            		return;
        					}
		        			try
		        			{
					        	this.sleep(100);
					        }
		        			catch (InterruptedException e)
		        			{
		        			}
		        			if (cancel)
		        			{
		        				return;
		        			}
        				}
        			}
    	        	try
    	        	{
    		        	this.sleep(100);
    		        }
    	        	catch (InterruptedException e)
    	        	{
    	        	}
        			if (cancel)
        			{
        				return;
        			}
        		}
        	}
        }.start();
    }
    
    /**
     * Only id 0 is handled; any other id returns null.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        if (id == 0)
        {
        	this.checkLicense();
        	dialog = this.dlg;
        }
        return dialog;
    }

	public void executeMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
    public void execute()
    {
    	executeMainActivity();
    }

    public void executeTrial()
    {
    	executeMainActivity();
    }
    
    /**
     * Returns true for every event, so all touches are consumed while this screen is up.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean ret = true;
    	switch (event.getAction())
    	{
    		case MotionEvent.ACTION_DOWN:
    	}
    	return ret;
    }

    /**
     * Reads versionCode from this app's own PackageInfo and stores it as a decimal string; on
     * failure it logs and leaves the previous value.
     */
    public void CreateVersionCode() {
		PackageInfo packageInfo;
		int versionCode = 0;
		
		try
		{
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			versionCode = packageInfo.versionCode;
			m_VersionCode = versionCode + "";
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    public static String GetVersionCode()
    {
    	return m_VersionCode;
    }
    
    public static boolean getEndSucceeded()
    {
    	return succeeded;
    }

    void showError(final String message)
    {
		// Posted to the UI thread because license callbacks may arrive off the main thread;
		// pressing OK finishes the activity.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(BootActivity.this);
				alert.setMessage(message);
				alert.setCancelable(false);
				alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				});
				alert.show();
			}
		});
    }

	@Override
	public void allow(int policyReason)
	{
		// Callbacks that arrive after the activity has begun finishing, for example after a
		// cancel, are ignored.
		if (!isFinishing())
		{
			step = 1;
		}
	}

	@Override
	public void dontAllow(int policyReason)
	{
		if (!isFinishing())
		{
			// On RETRY the user is asked; YES calls checkAccess again while the polling thread
			// keeps waiting on step, and NO finishes.
			if (policyReason == Policy.RETRY)
			{
				runOnUiThread(new Runnable()
				{
	           		public void run()
	           		{
	           			AlertDialog.Builder alert = new AlertDialog.Builder(BootActivity.this);
	           			alert.setTitle(getString(R.string.app_name));
	           			alert.setMessage(getString(R.string.DOWNLOAD_ERROR));
	           			alert.setCancelable(false);
	           			alert.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener()
	           			{
	           				public void onClick(DialogInterface dialog, int whichButton)
	           				{
	           					m_Checker.checkAccess(BootActivity.this);
	           				}
	           			});
	           			alert.setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener()
	           			{
	           				public void onClick(DialogInterface dialog, int whichButton)
	           				{
	           					finish();
	           				}
	           			});
	           			alert.show();
	           		}
				});
			}
			else
			{
				// Every other denial reason gets the same generic error alert.
				this.showError(this.getString(R.string.ERROR));
			}
		}
	}

	@Override
	public void applicationError(int errorCode)
	{
		if (!isFinishing())
		{
			this.showError(this.getString(R.string.ERROR));
		}
	}
}
