// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Connects a client to the download service and starts that service.
 */
public class DownloaderClientMarshaller
{
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final String PARAM_PENDING_INTENT = "EPI";

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * A stub that binds to the service class, hands the client the service's Messenger once
	 * connected, and passes on the states that the service sends to its own Messenger.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean mBound;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					{
						// Only state changes get through; the library's client also gets download
						// progress.
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName className)
				{
				}
			};

			public Messenger getMessenger()
			{
				return mMessenger;
			}

			public void connect(Context c)
			{
				mBound = c.bindService(new Intent(c, serviceClass), mConnection, 0);
			}

			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(mConnection);
					mBound = false;
				}
			}
		};
	}

	/**
	 * Starts the service, handing it the PendingIntent that brings the app back. Nothing records a
	 * finished download, so one is always required.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		return startDownloadServiceIfRequired(context,
				new Intent().putExtra(PARAM_PENDING_INTENT, notificationClient), serviceClass);
	}

	/** The same, from an alarm's intent, whose extras are handed on. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		// The library checks its download records first and returns NO_DOWNLOAD_REQUIRED without
		// starting anything when the files are complete; this stub always starts the service.
		context.startService(new Intent(context, serviceClass).putExtras(notificationClient));
		return DOWNLOAD_REQUIRED;
	}
}
