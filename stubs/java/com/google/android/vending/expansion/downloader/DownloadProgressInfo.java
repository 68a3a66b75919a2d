// Stand-in for the expansion file downloader library, written for this app from its callers: no registry serves it.
package com.google.android.vending.expansion.downloader;

/**
 * How far a download has come, in bytes.
 */
public class DownloadProgressInfo
{
	/**
	 * Unlike the library's class, it has no time or speed fields.
	 */
	public long mOverallTotal;
	public long mOverallProgress;
}
