/*
 * Activity with no layout of its own that sends the user to the system screen for the
 * draw-over-other-apps permission when it is missing on API 23 or later, then reports the outcome
 * to a static callback. createIntent builds an explicit intent with FLAG_ACTIVITY_NEW_TASK, so it
 * can be started from a context that is not an activity. If the permission is already held, or the
 * device is older than API 23, the activity finishes at once without calling the callback.
 */
package com.zalmetix.library.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class OverlayPermissionsActivity extends LoggingActivity
{
	public interface OverlayPermissionCallback
	{
		void onGranted();
		
		void onDenied();
	}
	
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, OverlayPermissionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	private static OverlayPermissionCallback callback;
	
	public static void setCallback(OverlayPermissionCallback callback)
	{
		OverlayPermissionsActivity.callback = callback;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Must equal the request code used in onCreate; both are separate local constants.
		final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 1344;
		
		if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			//Check if the permission is granted or not.
			if (Settings.canDrawOverlays(this))
			{
				if(callback != null)
					callback.onGranted();
			}
			else
			{ //Permission is not available
				if(callback != null)
					callback.onDenied();
			}
			
			// Cleared after reporting so one callback gets at most one answer.
			callback = null;
		}
		
		// Finishes for every result, including ones with other request codes.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 1344;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(this))
			{
				// The package URI sends the settings screen straight to this app's entry.
				Uri uri = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
				startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
			}
			else
			{
				finish();
			}
		}
		else
		{
			finish();
		}
	}
}
