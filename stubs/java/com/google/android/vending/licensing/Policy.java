// Stand-in for the licensing library, written for this app from its callers: no registry serves it.
package com.google.android.vending.licensing;

/**
 * Records the licence server's answer and decides from it whether the app may run.
 */
public interface Policy
{
	/** The server's answers, which the checker hands on to its callback. */
	int LICENSED = 0;
	int NOT_LICENSED = 1;
	int RETRY = 2;

	/**
	 * Also takes response data in the library.
	 */
	void processServerResponse(int response);

	boolean allowAccess();
}
