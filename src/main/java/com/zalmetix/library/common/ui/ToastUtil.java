/*
 * Shows a toast from any calling thread by posting it to the main looper, and lets its message
 * wrap onto a second line.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil
{
	public static void showToast(final Context context, final int resId, final int duration)
	{
		// The string is resolved on the caller's thread before anything is posted.
		ToastUtil.showToast(context, context.getResources().getString(resId), duration);
	}
	
	public static void showToast(final Context context, final String text, final int duration)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable()
		{
			public void run()
			{
				Toast toast = Toast.makeText(context, text, duration);
				TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
				v.setSingleLine(false);
				v.setMaxLines(2);
				toast.show();
			}
		});

	}
}
