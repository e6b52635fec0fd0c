/*
 * Shows a long toast with the time-is-running-out string whenever its broadcast arrives. It uses
 * the NativeService instance as the toast context rather than the receiver's own context.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.service.NativeService;

public class QAndATimeIsRunningOutReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ToastUtil.showToast(NativeService.getInstance(), R.string.timeIsRunningOut, Toast.LENGTH_LONG);
	}
}
