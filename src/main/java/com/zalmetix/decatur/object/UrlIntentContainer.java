/*
 * Opens URLs that the core pushes to this device. The container registered for kLoadURL is
 * notified when an item is added. The listener reads the URL tag at that index, erases the entry
 * and starts a view intent through the native service instance.
 */
package com.zalmetix.decatur.object;

import android.content.Intent;
import android.net.Uri;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.school.student.service.NativeService;

public class UrlIntentContainer extends IntentContainer
{

	public UrlIntentContainer(CoreInterfaceable core) throws CoreMissingException
	{
		super(core);

		createContainer(DecaturConstants.kLoadURL, new Notifiable(){

			@Override
			public void onNotification(int taskID, int token, int option, int data)
			{
				if (taskID == DecaturConstants.CN_ACTIVITYITEMADDED)
				{
					try
					{
						// The notification's data argument is the index of the added item;
						// getURLAt erases that entry after reading it, so each URL is read only
						// once.
						String url = getURLAt(data);

						if (!url.equals(""))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							// Starts the viewer in a new task; Android requires this flag when an
							// activity is started from a context that isn't an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							NativeService.getInstance().startActivity(intent);
						}

					} catch (CoreMissingException e)
					{
						Log.e(e);
					}
				}
			}
		});

	}

	/**
	 * Reads the URL tag at index, with empty as the default, then erases that indexed entry, so
	 * the read must come before the erase.
	 */
	private String getURLAt(int index)
	{
		String url = getCoreMod().getTaggedStringAt(mToken, index, DecaturConstants.tagURL, "");
		getCoreMod().eraseIndexed(mToken, index);
		return url;
	}
}
