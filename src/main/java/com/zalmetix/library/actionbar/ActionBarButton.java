/*
 * Describes one action-bar button by its icon, label and listener, and inflates its view lazily on
 * the first createView, caching the result. The label, icon and checkable accessors need that
 * build to have run and throw otherwise. The spinner constructor feeds overflow items into the
 * layout's spinner and opens it on click. Labels are shown only on large or extra-large screens.
 */
package com.zalmetix.library.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.adapters.OverflowAdapter;

public class ActionBarButton extends ActionBarItem
{

	/**
	 * -1 means unset: with no icon the image view is hidden, and with no label resource labelText
	 * is kept.
	 */
	private int iconResId = -1;
	private int labelResId = -1;
	private String labelText = "";
	private android.view.View.OnClickListener clickListener = null;
	private android.view.View.OnTouchListener touchListener = null;
	protected View view = null;
	protected ImageView icon;
	protected TextView label;
	protected Checkable checkable;

	private OverflowAdapter.OverflowItem[] spinnerItems;
	private String spinnerTitle;

	private Spinner iconSpinner;

	private Object tag;

	public ActionBarButton(int iconResId, String labelText, android.view.View.OnClickListener clickListener)
	{
		this.iconResId = iconResId;
		this.labelText = labelText;
		this.clickListener = clickListener;
	}

	/**
	 * Spinner form: the click listener opens iconSpinner, which is found and given its adapter
	 * only in createView.
	 */
	public ActionBarButton(int iconResId, String labelText, String spinnerTitle, OverflowAdapter.OverflowItem... items)
	{
		this.iconResId = iconResId;
		this.labelText = labelText;
		this.spinnerItems = items;
		this.spinnerTitle = spinnerTitle;

		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				iconSpinner.performClick();
			}
		};

	}

	public ActionBarButton(int iconResId, int labelResId, android.view.View.OnClickListener clickListener)
	{
		this.iconResId = iconResId;
		this.labelResId = labelResId;
		this.clickListener = clickListener;
	}
	
	/**
	 * Touch-only form: no click listener is attached.
	 */
	public ActionBarButton(int iconResId, View.OnTouchListener touchListener)
	{
		this.iconResId = iconResId;
		this.touchListener = touchListener;
	}	

	public ActionBarButton(int resId, View.OnClickListener clickListener)
	{
		this.iconResId = resId;
		this.clickListener = clickListener;
	}

	private boolean isLargeScreen(Context context)
	{
		Configuration configuration = context.getResources().getConfiguration();

		// Masks screenLayout down to its size bits and accepts only LARGE or XLARGE; small and
		// normal screens return false.
		return ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) || ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	protected int getLayoutResId()
	{
		return LibraryResources.layout.component_actionbar_icon;
	}

	@Override
	public View createView(Activity activity, ViewGroup parent)
	{
		if (this.view != null)
		{
			return this.view;

		} else
		{
			this.view = activity.getLayoutInflater().inflate(getLayoutResId(), parent, false);
			// Links the view back to this item; ActionBar reads this tag to call showSeparator on
			// neighbours.
			this.view.setTag(this);

			this.icon = (ImageView) this.view.findViewById(LibraryResources.id.icon);
			this.label = (TextView) this.view.findViewById(LibraryResources.id.label);
			this.checkable = (Checkable) this.view.findViewById(LibraryResources.id.checkable);
			iconSpinner = (Spinner) view.findViewById(LibraryResources.id.iconSpinner);

			separatorLeft = view.findViewById(LibraryResources.id.seperatorLeft);
			separatorRight = view.findViewById(LibraryResources.id.seperatorRight);

			if (spinnerItems != null)
			{
				OverflowAdapter adapter = new OverflowAdapter(spinnerTitle, spinnerItems);
				iconSpinner.setAdapter(adapter);
			}

			if (iconResId != -1)
			{
				this.icon.setImageResource(iconResId);
			} else
			{
				this.icon.setVisibility(View.GONE);
			}

			// A label resource overrides labelText and is resolved here because it needs the
			// activity's resources.
			if (labelResId != -1)
			{
				labelText = activity.getResources().getString(labelResId);
			} 
			
			// Visibility is decided first by screen size and text; setLabelText then hides the
			// label again for empty text.
			updateLabelVisibility(activity, labelText);
			
			setLabelText(labelText);

			if (clickListener != null)
			{
				this.view.setOnClickListener(clickListener);
			}
			
			if (touchListener != null)
			{
				this.view.setOnTouchListener(touchListener);
			}

			return this.view;
		}
	}

	/**
	 * Subclasses may override this; the label shows only when text is non-empty and the screen is
	 * large or extra-large.
	 */
	protected void updateLabelVisibility(Activity activity, String text)
	{
		boolean hasText = !(text == null || text.equals(""));
		
		if(isLargeScreen(activity) && hasText)
			label.setVisibility(View.VISIBLE);
		else
			label.setVisibility(View.GONE);
	}

	/**
	 * Stores a caller value kept apart from the view's own tag, which createView sets to this
	 * button.
	 */
	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Sets the text of the label view; an empty text hides the label.
	 */
	public void setLabelText(String text)
	{
		// Throws until createView has found the label; non-empty text sets the text but does not
		// make a hidden label visible again.
		if (label == null)
		{
			throw new RuntimeException("setText() called before onCreateActionBarView()");
		}
		
		if (text == null || text.equals(""))
		{
			label.setText("");
			label.setVisibility(View.GONE);
			return;
		}
			
		label.setText(text);
	}

	@Override
	public View getView()
	{
		if (view == null)
		{
			throw new RuntimeException("getView() called before onCreateActionBarView()");
		}

		return view;
	}
	
	/**
	 * Throws if createView hasn't run or the layout has no checkable view, since the lookup then
	 * returns null.
	 */
	public Checkable getCheckable()
	{
		if (checkable == null)
		{
			throw new RuntimeException("getCheckable() called before onCreateActionBarView()");
		}

		return checkable;
	}
	
	public ImageView getImageView()
	{
		if (icon == null)
		{
			throw new RuntimeException("getImageView() called before onCreateActionBarView()");
		}

		return icon;
	}
	
	public Object getTag()
	{
		return tag;
	}
}
