// Stand-in for the licensing library, written for this app from its callers: no registry serves it.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server whether this app is licensed. The server is a stand-in that always
 * refuses, so no key, setting or date makes the check pass.
 */
public class LicenseChecker
{
	private final Policy mPolicy;

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
		mPolicy = policy;
	}

	/**
	 * Asks the server, has the policy record its answer, and tells the callback what the policy
	 * decides, with that answer.
	 */
	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		// Synchronous here; the library queries Google Play asynchronously, skipping it when the
		// policy already allows.
		int response = askServer();
		mPolicy.processServerResponse(response);
		if (mPolicy.allowAccess())
		{
			callback.allow(response);
		}
		else
		{
			callback.dontAllow(response);
		}
	}

	/** The licence server's stand-in: it answers that the app is not licensed. */
	private int askServer()
	{
		return Policy.NOT_LICENSED;
	}

	/** Nothing is held open between checks, so there is nothing to release. */
	public void onDestroy()
	{
	}
}
