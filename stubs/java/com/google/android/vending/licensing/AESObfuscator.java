// Stand-in for the licensing library, written for this app from its callers: no registry serves it.
package com.google.android.vending.licensing;

/**
 * Would hide the policy's stored answers, keyed by salt, package and device; this stand-in's
 * policy keeps its answer in memory, so there is nothing to hide.
 */
public class AESObfuscator
{
	/**
	 * Unlike the library, derives no key.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
