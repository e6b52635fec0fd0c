package com.zalmetix.school.student.util;

import android.os.Bundle;

/**
 * The app's bundle helpers, under the keys of the library's BundleUtils.
 */
public class BundleUtils extends com.zalmetix.library.common.ui.BundleUtils
{
	/**
	 * Reads the explorer token and file index written by ClientViewerPanel.toBundle.
	 */
	public static int[] getFileId(Bundle bundle)
	{
		return getIntArray(bundle);
	}
}
