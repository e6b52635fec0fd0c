/*
 * Action-bar button that shows a reward count. Its view starts hidden after creation, and setCount
 * shows it with an " x N" label for a nonzero N and hides it for zero.
 */
package com.zalmetix.library.actionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hp.cm.student.R;

public class ActionBarRewardItem extends ActionBarButton
{

	public ActionBarRewardItem(int iconResId, String labelText, android.view.View.OnClickListener clickListener)
	{
		super(iconResId, labelText, clickListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View createView(Activity activity, ViewGroup parent)
	{
		super.createView(activity, parent);

		if (this.label != null)
		{
			this.label.setTextAppearance(activity, R.style.Netsupport_Text_Rewards);
		}

		// Stays hidden until setCount receives a nonzero count.
		if (this.view != null)
			this.view.setVisibility(View.GONE);

		if (this.icon != null)
			this.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		return this.view;
	}

	/**
	 * Has no effect before createView; count 3 shows the view with " x 3", while count 0 hides the
	 * view but still sets " x 0". The label is forced visible regardless of screen size.
	 */
	public void setCount(int count)
	{
		if (this.view != null)
		{
			if (count == 0)
				this.view.setVisibility(View.GONE);
			else
				this.view.setVisibility(View.VISIBLE);

			if (this.label != null)
			{
				this.label.setText(" x " + count);
				this.label.setVisibility(View.VISIBLE);
			}
			
			if(this.icon != null)
				this.icon.setPadding(5, 5, 5, 5);
		}
	}
}
