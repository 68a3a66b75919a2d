// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * The download service. Started, it checks the licence; the address of the expansion file comes
 * only with a licence, so while the licence is refused it downloads nothing and reports an
 * unlicensed failure to its client.
 */
public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// The flags are stored but never read, whereas the library lets a download use
				// mobile data once FLAGS_DOWNLOAD_OVER_CELLULAR is set.
				mFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicense();
				break;
			}
		}
	});

	private final LicenseCheckerCallback mLicenseCallback = new LicenseCheckerCallback()
	{
		public void allow(int policyReason)
		{
			// No download server stands behind this library, so there is no file to fetch.
			setState(IDownloaderClient.STATE_FAILED);
		}

		public void dontAllow(int policyReason)
		{
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}

		public void applicationError(int errorCode)
		{
			setState(IDownloaderClient.STATE_FAILED);
		}
	};

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	/**
	 * Nothing here calls it, whereas the library uses this class to schedule an alarm that
	 * restarts a download that stopped before the end.
	 */
	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		checkLicense();
		return START_NOT_STICKY;
	}

	private void checkLicense()
	{
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
				getPublicKey()).checkAccess(mLicenseCallback);
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}
