// Stand-in for the licence verification library's AESObfuscator (settings obfuscation for the licence policy).
package com.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
