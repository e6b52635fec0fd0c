/*
 * On a broadcast, checks the stored auto-start preference and, if it is set, starts NativeService
 * through a restartable start. Once the service reports it has started, notifications are
 * refreshed. If an auto sign-in configuration exists, the student is then signed in with it and
 * notifications are refreshed again, this time using the service instance as the context.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.library.common.service.NativeWrappingService.StartListener;
import com.zalmetix.school.student.overlay.Notifications;
import com.zalmetix.school.student.service.NativeService;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		if (StudentConfiguration.getAutoStartSharedPrefs(context))
		{
			NativeService.startServiceRestartable(context, new StartListener()
			{
				@Override
				public void onStarted()
				{
					Notifications.refreshNotifications(context);
					NativeService.AutoSignIn autoSignIn = NativeService.getAutoSignInConfig();
					if (autoSignIn != null)
					{
						try
						{
							// If sign-in throws CoreMissingException, the error is only logged and
							// the second notification refresh is skipped.
							NativeService.getInstance().getStudent().signIn(autoSignIn);
							Notifications.refreshNotifications(NativeService.getInstance());
						}
						catch (CoreMissingException e)
						{
							Log.e(e);
						}
					}
				}
			}, NativeService.class);
		}
	}
}
