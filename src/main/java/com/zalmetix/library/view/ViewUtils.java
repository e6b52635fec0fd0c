package com.zalmetix.library.view;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class ViewUtils
{
	/**
	 * True when the default locale is written right to left.
	 */
	public static boolean isRightToLeft()
	{
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}
}
