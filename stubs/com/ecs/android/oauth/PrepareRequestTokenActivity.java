// Stand-in for the com.ecs.android.oauth Geocaching Live sign-in: fetches an OAuth token and secret from the geocaching service and stores them.
package com.ecs.android.oauth;

import android.app.Activity;
import android.os.Bundle;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import obbenex.utils.MySettings;

public class PrepareRequestTokenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks straight for the access token, skipping the request token and user authorization
		// that OAuth 1.0 needs first.
		new Thread() {
			@Override
			public void run() {
				try {
					// The answer is form encoded: oauth_token=...&oauth_token_secret=...
					InputStream is = new URL(Geocaching.SERVICE + "oauth/access_token").openStream();
					String token = "", secret = "";
					for (String pair : new Scanner(is, "UTF-8").useDelimiter("\\A").next().trim().split("&")) {
						String[] kv = pair.split("=", 2);
						if (kv[0].equals("oauth_token")) {
							token = kv[1];
						} else if (kv[0].equals("oauth_token_secret")) {
							secret = kv[1];
						}
					}
					is.close();
					MySettings.SetOAuthToken(token);
					MySettings.SetOAuthTokenSecret(secret);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		}.start();
	}
}
