// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The activity's side of a download: it is handed the service's Messenger once connected, and
 * told each state the service reports.
 */
public interface IDownloaderClient
{
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_CONNECTING = 3;
	int STATE_DOWNLOADING = 4;
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 6;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 7;
	int STATE_PAUSED_SDCARD_UNAVAILABLE = 8;
	int STATE_FAILED_UNLICENSED = 9;
	int STATE_FAILED = 10;

	void onServiceConnected(Messenger m);

	/**
	 * The library's client interface also has onDownloadProgress, which is missing here.
	 */
	void onDownloadStateChanged(int newState);
}
