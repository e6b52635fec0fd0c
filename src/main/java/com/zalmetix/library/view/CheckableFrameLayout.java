/*
 * Keeps a checked flag and adds android's state_checked to the drawable state while it is set, so
 * state-list backgrounds and foregrounds switch with it.
 */
package com.zalmetix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A FrameLayout with a checked state, shown through state_checked in its drawables.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable
{
	/**
	 * The single extra state that is merged in while the layout is checked.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked = false;

	public CheckableFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		// Refreshes only on a real change, so setting the same value twice does no drawable work.
		if (this.checked != checked)
		{
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle()
	{
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// Asks for one spare slot, which mergeDrawableStates fills with state_checked; without it
		// the merge has no room.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (checked)
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);

		return drawableState;
	}
}
