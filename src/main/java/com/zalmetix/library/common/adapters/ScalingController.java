/*
 * Abstract MultiSelectAdapter that keeps an item size in pixels and derives its width and height
 * from it at about a 16:9 ratio. In percent mode, the default, size is 48dp in pixels scaled by a
 * percentage and capped at the screen width, and each change calls refreshAsync. In step mode the
 * constructor fills the shared static sizeSteps table with 15 pixel sizes and takes size from
 * index defaultIndex.
 */
package com.zalmetix.library.common.adapters;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zalmetix.library.common.ui.ActivityUtils;

public abstract class ScalingController extends MultiSelectAdapter
{
	private float scale;
	private int percentage = 200;
	private int defaultIndex = 2;

	protected float size;
	/**
	 * Static and shared by every instance, so a step-mode constructor overwrites the table for all
	 * of them.
	 */
	protected static int[] sizeSteps = { 20, 30, 45, 65, 90, 120, 155, 195 };

	protected boolean scaleByPercent;
	protected int fallbackWidth;

	public ScalingController(final Handler handler, FragmentActivity activity)
	{
		this(handler, activity, true);
	}

	public ScalingController(final Handler handler, FragmentActivity activity, boolean byPercent)
	{
		super(handler);

		scaleByPercent = byPercent;

		if (scaleByPercent)
		{
			// scale is pixels per percent: if dpToPixels gives 96 for 48dp, scale is 0.96 and the
			// default 200 percent gives size 192.
			scale = ActivityUtils.dpToPixels(activity, 48) / 100f;

			setPercentage(percentage, activity);
		}
		else
		{
			sizeSteps = new int[15];

			for (int count = 0; count < 15; count++)
			{
				// Steps are (count + 10) squared in dp, from 100dp at index 0 to 576dp at index
				// 14; the default index 2 is 144dp.
				sizeSteps[count] = ActivityUtils.dpToPixels(activity, ( count + 10 ) * ( count + 10 ));
			}

			size = sizeSteps[getDefaultIndex()];
		}
	}

	private int getMaxWidth(FragmentActivity activity)
	{
		if (scaleByPercent)
			return ActivityUtils.getScreenSize(activity).x;
		else return fallbackWidth;
	}

	public void setPercentage(int percent, FragmentActivity activity)
	{
		// A null activity changes nothing and triggers no refresh.
		if (activity != null)
		{
			float newSize = scale * percent;

			// The cap is the screen width in percent mode and fallbackWidth otherwise.
			if (newSize > getMaxWidth(activity))
			{
				size = getMaxWidth(activity);
			}
			else
			{
				size = newSize;
			}

			percentage = percent;
			refreshAsync();
		}
	}

	public float getPercentage()
	{
		return percentage;
	}

	public int getDefaultIndex()
	{
		return defaultIndex;
	}

	public int getWidth()
	{
		return (int) size;
	}

	public int getHeight()
	{
		// Divides by about 16/9: a size of 192 gives a height of 108.
		return (int) (size / 1.77777f);
	}
}
