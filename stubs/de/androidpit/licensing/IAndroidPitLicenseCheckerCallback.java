// Stand-in for the AndroidPit licensing result callback.
package de.androidpit.licensing;

public interface IAndroidPitLicenseCheckerCallback
{
	void allow();
	void dontAllow();
	void applicationError(AndroidPitLicenseCheckCode errorCode);
}
