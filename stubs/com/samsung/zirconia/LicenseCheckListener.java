// Stand-in for the Samsung Zirconia licence check listener.
package com.samsung.zirconia;

public interface LicenseCheckListener
{
	void licenseCheckedAsValid();
	void licenseCheckedAsInvalid();
}
