package com.zalmetix.library.clientviewer.util;

import android.os.Bundle;

/**
 * Reads how the viewer was launched from its intent extras. BundleUtils.setBundleFlag writes the
 * mode; 0, the default, is a show.
 */
public class LaunchMode
{
	static final String LAUNCH_MODE = "launchMode";
	private static final String TOUCH_ONLY = "touchOnly";

	public static int getLaunchMode(Bundle bundle)
	{
		return bundle.getInt(LAUNCH_MODE);
	}

	/**
	 * False unless the extras say the viewer is touch only.
	 */
	public static boolean isTouchOnlyMode(Bundle bundle)
	{
		return bundle.getBoolean(TOUCH_ONLY);
	}
}
