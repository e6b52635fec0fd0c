/*
 * Action-bar button that shows a team as a bordered box next to a name. createView resizes the
 * icon to fixed team dimensions and sets a white-border drawable as its image. setTeam puts the
 * team color on the icon's background, sets the name label and shows both. hide hides the label
 * and icon again.
 */
package com.zalmetix.library.actionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hp.cm.student.R;

public class ActionBarTeamItem extends ActionBarButton
{

	public ActionBarTeamItem(int iconResId, String labelText, android.view.View.OnClickListener clickListener)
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

		if (this.icon != null)
		{
			// Width and height come from dimension resources, and the margin leaves 10 pixels to
			// the icon's right.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(getView().getResources().getDimensionPixelSize(R.dimen.actionbar_qanda_team_compat_width), getView().getResources().getDimensionPixelSize(R.dimen.actionbar_qanda_team_compat_height));
			layout.setMargins(0, 0, 10, 0);
			icon.setLayoutParams(layout);
			// The border is the image, while the colour from setTeam goes on the icon's background
			// beneath it.
			icon.setImageDrawable(getView().getResources().getDrawable(R.drawable.shape_white_border));
		}

		return this.view;
	}

	/**
	 * Has no effect before createView; otherwise it makes both the label and the icon visible,
	 * regardless of screen size.
	 */
	public void setTeam(int color, String name)
	{
		if (this.view != null)
		{
			if (this.label != null)
			{
				this.label.setText(name);
				this.label.setVisibility(View.VISIBLE);
			}
			if (this.icon != null)
			{
				this.icon.setBackgroundColor(color);
				this.icon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides only the label and the icon, not the button's root view, and works before or after
	 * createView.
	 */
	public void hide()
	{
		if (this.label != null)
		{
			this.label.setVisibility(View.GONE);
		}
		if (this.icon != null)
		{
			this.icon.setVisibility(View.GONE);
		}
		
	}
}
