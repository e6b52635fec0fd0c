package com.zalmetix.library.common.app;

import android.app.Application;

/**
 * Base application of the apps built on the library. Subclasses say which app they are.
 */
public class LibraryApplication extends Application
{
	public boolean isStudentApp()
	{
		return false;
	}

	/**
	 * When true, an activity created without the app having been launched through its first
	 * screen restarts the app (TrackingActivity).
	 */
	public boolean isTrackingEnabled()
	{
		return true;
	}
}
