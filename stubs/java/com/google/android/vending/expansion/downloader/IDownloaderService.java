// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The calls a client makes on the download service.
 */
public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	/**
	 * The library's interface also has pause, abort and status calls.
	 */
	void setDownloadFlags(int flags);

	void requestContinueDownload();

	/** Gives the service the client's Messenger; the service answers with its current state. */
	void onClientUpdated(Messenger clientMessenger);
}
