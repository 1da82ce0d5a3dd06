// Stand-in for the legacy AdMob AdRequest.
package com.google.ads;

public class AdRequest
{
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Does nothing in this stub; the AdMob call marks a test device.
	 */
	public void addTestDevice(String deviceId)
	{
	}
}
