/*
 * On a broadcast, asks NativeService to stop. Only once the stop listener reports that the service
 * has stopped does it kill this app's own process.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetix.library.common.service.NativeWrappingService.StopListener;
import com.zalmetix.school.student.service.NativeService;

public class ShutdownReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NativeService.requestStop(new StopListener()
		{
			@Override
			public void onStopped()
			{
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}
}
