/*
 * Gives the expansion-file downloader the same licensing key and salt that BootActivity uses, and
 * names CustomAlarmReceiver as the target of its alarms.
 */
package com.valvirio.android_googleplay.ffl_gp;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CustomDownloaderService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		return BootActivity.BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT()
	{ 
		return BootActivity.SALT;
	}

	@Override
	public String getAlarmReceiverClassName()
	{ 
		return CustomAlarmReceiver.class.getName();
	}
}
