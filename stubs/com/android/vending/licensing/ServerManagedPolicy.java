// Stand-in for the licence verification library's ServerManagedPolicy (the licence policy handed to the checker).
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
