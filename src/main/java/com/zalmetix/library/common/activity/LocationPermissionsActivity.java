/*
 * Activity with no layout of its own that checks location permission, asks for it when needed and
 * always finishes. A static callback, set before the activity starts, gets onGranted if the
 * permission is held at creation, or is held when the request result comes back. When neither a
 * grant nor a request applies, the activity finishes without calling the callback.
 */
package com.zalmetix.library.common.activity;

import android.os.Bundle;

import com.zalmetix.library.common.ui.BundleUtils;
import com.zalmetix.library.common.ui.PermissionUtils;

public class LocationPermissionsActivity extends LoggingActivity
{
	public interface LocationPermissionCallback
	{
		void onGranted();
	}
	
	/**
	 * Static, so it can be set before the activity exists; a later setCallback replaces any
	 * earlier one.
	 */
	private static LocationPermissionCallback callback;
	
	public static void setCallback(LocationPermissionCallback callback)
	{
		LocationPermissionsActivity.callback = callback;
	}
	
	private void notifyCallback()
	{
		if (PermissionUtils.hasLocationPermission(this))
		{
			if (callback != null)
				callback.onGranted();
		}
		
		// Cleared whether or not the permission was granted, so the callback fires at most once
		// per request.
		callback = null;
	}
	
	private String action;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("action", action);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();

			if (extras != null)
			{
				// Kept across recreation through onSaveInstanceState and restored in the else
				// branch below.
				action = BundleUtils.getString(extras);
			}

			if (PermissionUtils.hasLocationPermission(this))
			{
				if (callback != null)
					callback.onGranted();
				
				finish();
			}
			else if (PermissionUtils.needsLocationPermissionRequest(this))
			{
				PermissionUtils.setLocationPermissionAsked(this);
				PermissionUtils.requestLocationPermission(this, requestLocationPermission);
			}
			else
			{
				finish();
			}
		}
		else
		{
			action = savedInstanceState.getString("action");
		}
	}

	/**
	 * Results with any other request code finish the activity without notifying the callback.
	 */
	final int requestLocationPermission = 1345;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if(requestCode == requestLocationPermission)
		{
			notifyCallback();
		}
		
		finish();
	}
}
