package com.zalmetix.library.clientviewer.util;

import android.os.Bundle;

/**
 * Session values of the viewer's bundles.
 */
public class Bundles
{
	private static final String CORE_TOKEN = "coreToken";

	/**
	 * The session token, written by BundleUtils.createBundle.
	 */
	public static int pullSessionSetup(Bundle bundle)
	{
		return BundleUtils.getInt(bundle);
	}

	public static void pushCoreToken(Bundle bundle, int token)
	{
		bundle.putInt(CORE_TOKEN, token);
	}
}
