/*
 * Re-sends an incoming broadcast as a redirect through OrderedBroadcastFragment, with
 * DefaultBroadcastReceiver receiving the result. The target activity and action are read from the
 * intent's extras via ClientViewerPanel.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.school.student.overlay.ClientViewerPanel;

public class BroadcastToOrderedBroadcast extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("OrderedBroadcast", "onReceive()");

		final String action = ClientViewerPanel.getAction(intent.getExtras());
		String activity = ClientViewerPanel.getActivity(intent.getExtras());
		// The same extras bundle that supplied the activity and action is forwarded whole.
		OrderedBroadcastFragment.sendRedirect(context.getApplicationContext(), activity, action, false, intent.getExtras(), new DefaultBroadcastReceiver());
	}
}
