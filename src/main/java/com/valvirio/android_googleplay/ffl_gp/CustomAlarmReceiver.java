/*
 * When the downloader library's alarm fires, this receiver asks it to restart
 * CustomDownloaderService if a download is still needed; a NameNotFoundException is only logged.
 */
package com.valvirio.android_googleplay.ffl_gp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class CustomAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, CustomDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
