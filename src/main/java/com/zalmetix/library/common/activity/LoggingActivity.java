/*
 * Base FragmentActivity that logs each lifecycle callback under the runtime subclass's simple name
 * whenever Log.isLoggingEnabled() is true. Each override calls super first and logs afterwards, so
 * the log line follows the framework's work. onCreate also registers a one-shot layout listener
 * that calls onLayoutFinished with the same savedInstanceState after the first layout pass.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewTreeObserver;

import com.zalmetix.decatur.log.Log;

public class LoggingActivity extends FragmentActivity
{
	/**
	 * Set in onCreate from getClass().getSimpleName(), so a subclass logs under its own name;
	 * getLogTag returns null before then.
	 */
	private String logTag;

	/**
	 * Subclasses override this hook and call super to keep the log line; it runs once, after the
	 * first layout pass following onCreate.
	 */
	protected void onLayoutFinished(Bundle savedInstanceState)
	{
		if (Log.isLoggingEnabled())
		{
			// Logging only whether the bundle is null tells a fresh start from a recreation
			// without printing the bundle.
			Log.d(getLogTag(), String.format("onLayoutFinished(%s)", (savedInstanceState == null) ? "null" : "not null"));
		}
	}

	@Override
	public void finish()
	{
		super.finish();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "finish()");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onBackPressed()");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (Log.isLoggingEnabled())
		{
			// Equal orientation values label the change "Non-Orientation", otherwise
			// "Orientation".
			String type = (getResources().getConfiguration().orientation == newConfig.orientation) ? "Non-Orientation"
					: "Orientation";
			Log.d(getLogTag(), "onConfigurationChanged() " + type);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		findViewById(android.R.id.content).getViewTreeObserver()
		.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				// Removed on the first call so that onLayoutFinished fires once per onCreate.
				findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// Passes the Bundle captured from onCreate, so the hook sees the same state bundle
				// onCreate did.
				onLayoutFinished(savedInstanceState);
			}
		});

		logTag = getClass().getSimpleName();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onCreate(" + savedInstanceState + ")");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onDestroy()");
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onLowMemory()");
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onNewIntent()");
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onPause()");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onResume()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onSaveInstanceState()");
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onStart()");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onStop()");
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);

		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "startActivity(" + intent.getAction() + ")");
	}

	public String getLogTag()
	{
		return logTag;
	}
}
