/*
 * Points SDK endpoint addresses at a server set in the app manifest. init reads the setting into a
 * static field, and build swaps in that server's scheme and authority. Until init has read a
 * setting, or when there is none, addresses pass through unchanged.
 */
package com.calnevel.assxqx4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Every address the SDK calls goes through build: the server named by the app's manifest
 * (meta-data AD_SERVER) takes the place of the scheme, host and port of the address given.
 */
final class Url {
	static final String SERVER_SETTING = "com.calnevel.assxqx4.AD_SERVER";
	private static Uri server;

	enum UrlKey {
		appwall, rmi, ol, smartwall, validate, banner, banner360, video, tracking
	}

	private Url() {
	}

	static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String value = info.metaData == null ? null : info.metaData.getString(SERVER_SETTING);
			// A missing meta-data bundle or key clears server, so a later init can also turn the
			// override off.
			server = value == null ? null : Uri.parse(value);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("Ad server setting not readable", e);
		}
	}

	static String build(UrlKey key, String address) {
		Uri uri = Uri.parse(address);
		if (server != null) {
			// The path, query and fragment of the given address are kept; only the scheme and the
			// host with port come from the server.
			uri = uri.buildUpon().scheme(server.getScheme()).encodedAuthority(server.getEncodedAuthority()).build();
		}
		// key only labels the log line; it does not change the address.
		Logger.debug("Address built for " + key);
		return uri.toString();
	}
}
