/*
 * Builds a three-region action bar view. Items queued into the left, center and right lists are
 * inflated into matching containers on the first createView call, with separators between
 * neighbours and an optional title. The root view is built once and cached, so later calls return
 * it unchanged and ignore items added since. setTitle works before or after the build, while
 * makeEmbedded and setItemsEnabled only affect the first build.
 */
package com.zalmetix.library.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.activity.StackedMenuActivity;
import com.zalmetix.library.common.ui.ActivityUtils;

import java.util.ArrayList;

public class ActionBar
{

	private LinearLayout rightContainer;
	private LinearLayout leftContainer;
	private LinearLayout centerContainer;

	/**
	 * These lists are read only during the first createView; extraRightItems are laid out after
	 * rightItems in the same right container.
	 */
	public ArrayList<ActionBarItem> rightItems = new ArrayList<ActionBarItem>();
	public ArrayList<ActionBarItem> leftItems = new ArrayList<ActionBarItem>();
	public ArrayList<ActionBarItem> centerItems = new ArrayList<ActionBarItem>();
	public ArrayList<ActionBarItem> extraRightItems = new ArrayList<ActionBarItem>();

	private boolean embedded = false;
	private View rootView;
	private String title;
	private boolean itemsEnabled = true;
	/**
	 * Static, so one value applies to every ActionBar; together with a portrait
	 * StackedMenuActivity it decides whether an overflow button is added.
	 */
	private static boolean showOverflowMenu = false;
	private ActionBarButton overflowButton;
	private TextView titleView;

	private void addChildView(LinearLayout container, View view)
	{
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View createView(final Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The view is cached: once it is built, changes to the item lists, embedded mode or
		// itemsEnabled no longer reach it.
		if (this.rootView != null)
		{
			return this.rootView;
		} else
		{
			this.rootView = inflater.inflate(LibraryResources.layout.component_actionbar, container, false);

			leftContainer = (LinearLayout) this.rootView.findViewById(LibraryResources.id.iconContainerLeft);
			rightContainer = (LinearLayout) this.rootView.findViewById(LibraryResources.id.iconContainerRight);
			centerContainer = (LinearLayout) this.rootView.findViewById(LibraryResources.id.iconContainerCenter);

			// The overflow button is added only on portrait screens of a StackedMenuActivity and
			// opens that activity's drawer; inserting it at index 0 puts it first on the left, and
			// it stays in leftItems.
			if (context instanceof StackedMenuActivity && !ActivityUtils.isLandscape(context) && showOverflowMenu)
			{
				overflowButton = new ActionBarButton(LibraryResources.drawable.ic_menu_moreoverflow, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						((StackedMenuActivity) context).openDrawer();
					}
				});

				leftItems.add(0, overflowButton);

			}

			// Each item builds its own view with context cast to Activity, so context must be an
			// Activity or the cast throws.
			for (ActionBarItem item : leftItems)
			{
				addChildView(leftContainer, item.createView((Activity) context, leftContainer));
			}

			for (ActionBarItem item : rightItems)
			{
				addChildView(rightContainer, item.createView((Activity) context, leftContainer));
			}

			for (ActionBarItem item : extraRightItems)
			{
				addChildView(rightContainer, item.createView((Activity) context, leftContainer));
			}

			for (ActionBarItem item : centerItems)
			{
				addChildView(centerContainer, item.createView((Activity) context, leftContainer));
			}

			// Every child except the last in each container gets a separator; for example, three
			// left items show separators on the first two, and zero or one child runs no loop.
			// Each child's tag must be its ActionBarItem, which ActionBarButton.createView sets.
			if (itemsEnabled)
			{
				// every item but the last one (leftContainer)
				for (int i = 0; i <= leftContainer.getChildCount() - 2; i++)
				{
					((ActionBarItem) leftContainer.getChildAt(i).getTag()).showSeparator();
				}

				// every item but the last one (centerContainer)
				for (int i = 0; i <= centerContainer.getChildCount() - 2; i++)
				{
					((ActionBarItem) centerContainer.getChildAt(i).getTag()).showSeparator();
				}

				// every item but the last one (rightContainer)
				for (int i = 0; i < rightContainer.getChildCount() - 1; i++)
				{
					((ActionBarItem) rightContainer.getChildAt(i).getTag()).showSeparator();
				}

			}
			
			// Embedded mode takes the title from a different view in the same layout.
			if(embedded)
				titleView = (TextView) this.rootView.findViewById(LibraryResources.id.embeddedTitle);
			else
				titleView = (TextView) this.rootView.findViewById(LibraryResources.id.title);
			
			// A null or empty title leaves the layout's own title text untouched.
			if (title != null && !title.equals(""))
				titleView.setText(title);
			
			return this.rootView;

		}

	}

	public void makeEmbedded()
	{
		embedded = true;
	}

	public void addLeftItem(ActionBarItem item)
	{
		leftItems.add(item);
	}

	/**
	 * Stored for the first build, and also applied at once if the title view already exists.
	 */
	public void setTitle(String title)
	{
		this.title = title;
		if(this.titleView != null)
			this.titleView.setText(this.title);
	}

	public void setItemsEnabled(boolean enabled)
	{
		itemsEnabled = enabled;
	}

	public void addRightItem(ActionBarItem item)
	{
		this.addItem(false, item);
	}

	/**
	 * true appends to extraRightItems, which are laid out after every rightItems entry; false
	 * appends to rightItems.
	 */
	public void addItem(boolean position, ActionBarItem item)
	{
		if (position)
		{
			extraRightItems.add(item);
		} else
		{
			rightItems.add(item);
		}
	}

	public TextView getTitleView()
	{
		return titleView;
	}

	public void addCenterItem(ActionBarItem item)
	{
		centerItems.add(item);
	}

	public View getView() {
		return rootView;
	}
	
	
}
