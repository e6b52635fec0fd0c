/*
 * List adapter for dropdown rows, each showing a text, an optional subtext, a divider and an
 * optional check box that marks selectedPosition. texts, enabledFlags and subTexts are parallel
 * arrays indexed by position, and texts alone sets the row count. The public constructor enables
 * every row. Disabled rows are drawn grey and reported through isEnabled. subTexts, when non-null,
 * must be at least as long as texts.
 */
package com.zalmetix.library.common.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;

public class DropdownAdapter extends BaseAdapter
{
	protected boolean[] enabledFlags;
	protected String[] subTexts;
	protected String[] texts;
	/**
	 * -1 means no row is selected, so no check box is ticked.
	 */
	protected int selectedPosition = -1;
	protected boolean showChecks = false;

	/**
	 * Leaves every array null; a subclass must fill texts and enabledFlags before getCount,
	 * getView or isEnabled are called.
	 */
	protected DropdownAdapter()
	{
	};

	public DropdownAdapter(String[] texts, boolean showChecks)
	{
		this.texts = texts;

		enabledFlags = new boolean[this.texts.length];
		
		for (int count = 0; count < texts.length; count++)
		{
			enabledFlags[count] = true;
		}

		this.showChecks = showChecks;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}

	@Override
	public int getCount()
	{
		return texts.length;
	}

	@Override
	public Object getItem(int position)
	{
		return texts[position];
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports the same id, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup root)
	{
		// A recycled row is reused and only inflated when none is given.
		if (view == null)
			view = LayoutInflater.from(root.getContext()).inflate(LayoutResources.listitem_netsupport_dropdown_item,
					null);

		TextView text = (TextView) view.findViewById(IdResources.text);
		TextView subText = (TextView) view.findViewById(IdResources.subtext);

		if (isEnabled(position))
		{
			text.setTextColor(Color.BLACK);
		}
		else
		{
			text.setTextColor(0xffc5c5c5);
		}

		text.setText(texts[position]);

		View divider = view.findViewById(IdResources.divider);

		// Only the last row hides its divider; with three texts, position 2 hides it. INVISIBLE
		// keeps the row height the same.
		if (position == ( getCount() - 1 ))
		{
			divider.setVisibility(View.INVISIBLE);
		}
		else
		{
			divider.setVisibility(View.VISIBLE);
		}

		if (subTexts != null)
		{
			subText.setVisibility(View.VISIBLE);
			subText.setText(subTexts[position]);
		}
		else
		{
			subText.setVisibility(View.GONE);
		}

		CheckBox tick = (CheckBox) view.findViewById(IdResources.tick);

		if (showChecks)
		{
			tick.setVisibility(View.VISIBLE);

			// setSelectedPosition does not notify the list, so ticks change only when rows are
			// next drawn.
			if (position == selectedPosition)
			{
				tick.setChecked(true);
			}
			else
			{
				tick.setChecked(false);
			}
		}
		else
		{
			tick.setVisibility(View.GONE);
		}

		return view;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// AdapterView consults this to decide whether a row can be clicked.
		return enabledFlags[position];
	}
}
