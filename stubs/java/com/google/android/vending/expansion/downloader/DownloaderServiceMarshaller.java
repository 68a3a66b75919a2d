// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Turns the calls of IDownloaderService into messages to the service's Messenger.
 */
public class DownloaderServiceMarshaller
{
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 2;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 3;

	/**
	 * Only three of the library's service calls exist; pause, abort and status requests have no
	 * message here.
	 */
	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Messenger replyTo)
			{
				Message msg = Message.obtain(null, what, arg, 0);
				msg.replyTo = replyTo;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
