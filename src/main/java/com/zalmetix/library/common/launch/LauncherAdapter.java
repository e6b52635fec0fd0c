/*
 * Supplies list rows for launcher entries, showing each entry's label as text and its icon
 * drawable as the background of an image view. getView reuses a recycled row by reading the
 * ViewHolder kept in its tag. It inflates and looks up child views only when no row is passed in,
 * so every inflated row must carry a ViewHolder tag. Count and items come straight from the list
 * given to the constructor.
 */
package com.zalmetix.library.common.launch;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetix.library.LibraryResources;

import java.util.List;

public class LauncherAdapter extends BaseAdapter
{
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear in the next
     * getCount and getView calls.
     */
    private List<LauncherModel.LauncherEntry> items;

    public LauncherAdapter(List<LauncherModel.LauncherEntry> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        if (view != null)
        {
            holder = (ViewHolder)view.getTag();
        }
        else
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext())
                                 .inflate(LibraryResources.LayoutResources.list_item_activity_launcher, parent, false);
            holder.icon = (ImageView)view.findViewById(LibraryResources.IdResources.list_item_image);
            holder.label = (TextView)view.findViewById(LibraryResources.IdResources.list_item_text);
            view.setTag(holder);
        }

        LauncherModel.LauncherEntry item = items.get(position);
        holder.label.setText(item.label);

        // setBackground exists only from API 16; older releases fall back to setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            holder.icon.setBackground(item.icon);
        }
        else
        {
            holder.icon.setBackgroundDrawable(item.icon);
        }

        return view;
    }

    private class ViewHolder
    {
        ImageView icon;
        TextView label;
    }
}
