package com.zalmetix.library.actionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An item of the action bar. ActionBar builds each item's view once in its own createView and
 * reads the item back from the view's tag.
 */
public abstract class ActionBarItem
{
	protected View separatorLeft;
	protected View separatorRight;

	public abstract View createView(Activity activity, ViewGroup parent);

	public abstract View getView();

	/**
	 * Called for every item but the last of its container, so the separator goes on its right.
	 */
	public void showSeparator()
	{
		if (separatorRight != null)
			separatorRight.setVisibility(View.VISIBLE);
	}

	public void setVisibility(int visibility)
	{
		getView().setVisibility(visibility);
	}
}
