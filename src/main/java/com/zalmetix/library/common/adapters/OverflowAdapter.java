/*
 * Adapter for an overflow menu built from OverflowItem objects, each of which supplies a title, an
 * icon and a click action. When a header string is given, it takes position 0 as an item with no
 * icon and a click that does nothing, and the supplied items follow in order. getView inflates a
 * fresh row each time and sends clicks on the whole row straight to that item's onClick.
 */
package com.zalmetix.library.common.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;

import java.util.ArrayList;

public class OverflowAdapter extends BaseAdapter
{
	private boolean hasHeader = false;
	private ArrayList<OverflowItem> items = new ArrayList<OverflowItem>();

	/**
	 * overflows must not be null, since the for-each loop over it would throw.
	 */
	public OverflowAdapter(String header, OverflowItem[] overflows)
	{
		if (header != null)
		{
			addItem(new OverflowItem()
			{
				public void onClick()
				{
				};

				public String getTitle()
				{
					return header;
				}

				public Drawable getIcon()
				{
					return null;
				}
			});

			hasHeader = true;
		}

		for (OverflowItem overflow : overflows)
		{
			addItem(overflow);
		}
	}

	public void addItem(OverflowItem item)
	{
		items.add(item);
		// Notifies the list, so items added after construction appear without further calls.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup root)
	{
		// The recycled view is ignored, so every call inflates a new row.
		view = LayoutInflater.from(root.getContext()).inflate(LayoutResources.listitem_overflowitem, null);

		ImageView image = (ImageView) view.findViewById(IdResources.image);
		TextView text = (TextView) view.findViewById(IdResources.text);

		if (position == 0)
		{
			if (hasHeader)
			{
			}
		}

		final OverflowItem item = (OverflowItem) getItem(position);

		if (item != null)
		{
			// A null icon leaves the image at whatever the row layout defines.
			if (item.getIcon() != null)
				image.setImageDrawable(item.getIcon());

			text.setText(item.getTitle());

			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					item.onClick();
				};
			});
		}

		return view;
	}

	public interface OverflowItem
	{
		public void onClick();

		public String getTitle();

		public Drawable getIcon();
	}
}
