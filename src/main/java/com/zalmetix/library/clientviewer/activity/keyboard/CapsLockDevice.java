/*
 * Registers a keyboard HCI device on the activity's current core view and session. It relays the
 * device's key-change notices to the UI thread, where the keyboard fragment's caps-lock toggle is
 * set from getCapsState. If the core is missing at that point, the activity finishes.
 */
package com.zalmetix.library.clientviewer.activity.keyboard;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.clientviewer.activity.AbstractSurfaceViewActivity;

public class CapsLockDevice extends HciDevice {

	private class KeyChangeListener implements KeyChangeNotifiable
	{
		AbstractSurfaceViewActivity activity;

		public KeyChangeListener(AbstractSurfaceViewActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onKeyChange()
		{
			// Key-change notices can arrive off the UI thread, so the fragment update is posted
			// through runOnUiThread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						activity.getKeyboardFragment().setCapsLockChecked(getCapsState());
					}
					catch (CoreMissingException e)
					{
						Log.e("SurfaceViewActivity", "Exception on keydown, finishing Activity", e.getStackTrace());
						activity.finish();
						e.printStackTrace();
					}
				}
			});
		}

	}

	public CapsLockDevice(AbstractSurfaceViewActivity activity) throws CoreMissingException, CoreViewMissingException
	{
		// Calls getCoreView twice; either call throws CoreViewMissingException if the activity has
		// no core view yet.
		super(activity.getCoreView(), activity.getCoreView().getToken(), HciDevice.HCI_DEVICE_KEYBOARD, activity.getSessionToken());
		setKeyChangeNotifiable(new KeyChangeListener(activity));
	}
}
