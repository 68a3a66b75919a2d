// Stand-in for the licensing library, written for this app from its callers: no registry serves it.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Allows access only after the server has answered LICENSED.
 */
public class ServerManagedPolicy implements Policy
{
	private int mLastResponse = RETRY;

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}

	public synchronized void processServerResponse(int response)
	{
		mLastResponse = response;
	}

	public synchronized boolean allowAccess()
	{
		// The library also allows some RETRY answers.
		return mLastResponse == LICENSED;
	}
}
