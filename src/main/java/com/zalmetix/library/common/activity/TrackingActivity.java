package com.zalmetix.library.common.activity;

import android.os.Bundle;

import com.zalmetix.library.common.app.LibraryApplication;
import com.zalmetix.library.common.service.NativeWrappingService;

public class TrackingActivity extends LoggingActivity
{
	public TrackingActivity()
	{
		
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Restarts through NativeWrappingService unless the app was launched through its splash
		// screen (AppState.launched) or tracking is disabled for the application.
		if (!AppState.launched && ((LibraryApplication) getApplication()).isTrackingEnabled())
		{
			NativeWrappingService.restartApp(this);
		}
	}
	
	/**
	 * Points at the resumed activity. It is set on resume and cleared on pause.
	 */
	public static TrackingActivity current;
	
	protected void onPause()
	{
		super.onPause();
		
		current = null;
	}
	
	protected void onResume()
	{
		super.onResume();
		
		current = this;
	}
}
