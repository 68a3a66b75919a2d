// Stand-in for the licensing library, written for this app from its callers: no registry serves it.
package com.google.android.vending.licensing;

/**
 * Told the outcome of LicenseChecker.checkAccess, with the server's answer.
 */
public interface LicenseCheckerCallback
{
	void allow(int policyReason);

	void dontAllow(int policyReason);

	/**
	 * Never called here, unlike the library.
	 */
	void applicationError(int errorCode);
}
