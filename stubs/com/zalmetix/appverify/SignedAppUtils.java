// Stand-in for the maker's add-on verification library (not to be had): finds the signed add-on on this device.
package com.zalmetix.appverify;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The add-on's package id would come from the maker's web service. None answers here, so no
 * add-on is configured and every lookup finds nothing.
 */
public class SignedAppUtils
{
	/**
	 * No web service answers here, so listeners are not kept.
	 */
	public static void addResponseListener(ResponseListener listener)
	{
	}

	public static void removeResponseListener(ResponseListener listener)
	{
	}

	/**
	 * "" means no add-on is configured; null would mean the answer is still awaited.
	 */
	public static String getAddonPackageId()
	{
		return "";
	}

	/**
	 * Offered through an app store only when the web service says so.
	 */
	public static boolean isAppStore()
	{
		return false;
	}

	/**
	 * True when an add-on is configured but not installed.
	 */
	public static boolean needsAddonInstall(Context context)
	{
		return !getAddonPackageId().equals("") && findReceiverComponent(context, getAddonPackageId()) == null;
	}

	/**
	 * The add-on's service, or null when it is not installed.
	 */
	public static ComponentName findComponent(Context context)
	{
		PackageInfo info = getPackageInfo(context, getAddonPackageId(), PackageManager.GET_SERVICES);
		return info == null ? null : firstComponent(info.services);
	}

	/**
	 * A receiver of the given installed package, or null.
	 */
	public static ComponentName findReceiverComponent(Context context, String packageId)
	{
		PackageInfo info = getPackageInfo(context, packageId, PackageManager.GET_RECEIVERS);
		return info == null ? null : firstComponent(info.receivers);
	}

	/**
	 * The installed add-on's version code, or -1 without one.
	 */
	public static int getUtilsVersion(Context context)
	{
		PackageInfo info = getPackageInfo(context, getAddonPackageId(), 0);
		return info == null ? -1 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context, String packageId, int flags)
	{
		if (packageId == null || packageId.equals(""))
		{
			return null;
		}

		try
		{
			return context.getPackageManager().getPackageInfo(packageId, flags);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	private static ComponentName firstComponent(ComponentInfo[] components)
	{
		if (components == null || components.length == 0)
		{
			return null;
		}
		return new ComponentName(components[0].packageName, components[0].name);
	}
}
