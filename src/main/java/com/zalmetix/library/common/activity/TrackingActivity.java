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

		// Restarts through NativeWrappingService unless tracking is suspended or disabled for the
		// application.
		if (!TrackingState.trackingSuspended && ((LibraryApplication) getApplication()).isTrackingEnabled())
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
