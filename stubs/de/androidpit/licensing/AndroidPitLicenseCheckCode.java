// Stand-in for the AndroidPit licensing error codes.
package de.androidpit.licensing;

/**
 * Has no constants here, unlike the library's error code enum.
 */
public enum AndroidPitLicenseCheckCode
{
}
