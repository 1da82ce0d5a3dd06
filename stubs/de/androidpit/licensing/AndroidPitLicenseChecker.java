// Stand-in for the AndroidPit licence checker: it always refuses the licence.
package de.androidpit.licensing;

import android.content.Context;

import com.android.vending.licensing.ServerManagedPolicy;

public class AndroidPitLicenseChecker
{
	public AndroidPitLicenseChecker(Context context, String packageName, String androidPitPublicKey, ServerManagedPolicy policy, String googlePublicKey)
	{
	}

	public void setDebug(boolean debug)
	{
	}

	public void checkAccess(IAndroidPitLicenseCheckerCallback callback)
	{
		// Always refuses here without any check; the library verifies the licence first.
		callback.dontAllow();
	}

	public void onDestroy()
	{
	}
}
