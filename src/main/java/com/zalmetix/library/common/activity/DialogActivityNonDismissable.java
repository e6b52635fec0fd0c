package com.zalmetix.library.common.activity;

import android.os.Bundle;

/**
 * A dialog host that neither a touch outside nor the back key closes; only its fragment does.
 */
public class DialogActivityNonDismissable extends DialogActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);
	}

	@Override
	public void handleBack()
	{
	}
}
