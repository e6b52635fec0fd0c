package com.zalmetix.library.common.activity;

/**
 * Base of the app's first screen. It sets launched once it starts the app, which
 * TrackingActivity checks before restarting the app.
 */
public class AppState extends LoggingActivity
{
	/**
	 * Static, so it is true for the life of the process once the first screen has run.
	 */
	public static boolean launched = false;
}
