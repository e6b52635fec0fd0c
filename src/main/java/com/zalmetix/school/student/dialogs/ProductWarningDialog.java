/*
 * Confirm dialog titled with the product name, showing a fixed warning message taken from string
 * resources.
 */
package com.zalmetix.school.student.dialogs;

import android.content.Context;

import com.hp.cm.student.R;

public class ProductWarningDialog extends ConfirmDialog
{
	/**
	 * Static, so one flag is shared by every instance; set true in onResume and false in onPause.
	 */
	public static boolean isActive = false;

	@Override
	protected String getMessage(Context context)
	{
		return context.getResources().getString(R.string.pleaseExitOtherNetSupportAppsBeforeUsingStudent);
	}

	@Override
	protected String getTitle(Context context)
	{
		return context.getResources().getString(R.string.productName);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isActive = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isActive = true;
	}
}
