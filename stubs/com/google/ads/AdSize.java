// Stand-in for the legacy AdMob AdSize.
package com.google.ads;

public class AdSize
{
	/**
	 * Has no width or height here; the AdMob BANNER is 320 × 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
