// Stand-in for the Samsung Zirconia licence checker: it always finds the licence invalid.
package com.samsung.zirconia;

import android.content.Context;

public class Zirconia
{
	private LicenseCheckListener m_listener;

	public Zirconia(Context context)
	{
	}

	public void setLicenseCheckListener(LicenseCheckListener listener)
	{
		m_listener = listener;
	}

	public void checkLicense(boolean a, boolean b)
	{
		// Always reports the licence invalid here and ignores both flags; the library checks the
		// licence first.
		m_listener.licenseCheckedAsInvalid();
	}
}
