/*
 * Lays out every row of a BaseAdapter as a direct child of a LinearLayout, with no scrolling
 * recycler. setAdapter registers a DataSetObserver and builds the rows at once. Each change
 * rebuilds all children, handing the previous children back to the adapter in order as convert
 * views. Taps and long presses on a row are forwarded to AdapterView listeners, with a null parent
 * and the row position passed as both position and id.
 */
package com.zalmetix.school.student.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SurveyListView extends LinearLayout
{
  private BaseAdapter adapter;
  private AdapterObserver observer;
  private AdapterView.OnItemClickListener itemClickListener;
  private AdapterView.OnItemLongClickListener itemLongClickListener;
  /**
   * The value -1 means no selector has been set, so the adapter's own row backgrounds are left as
   * they are.
   */
  private int listSelector = -1;

  public SurveyListView(Context context)
  {
    super(context);
    initObserver();
  }

  public SurveyListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initObserver();
  }

  @SuppressLint("NewApi")
  public SurveyListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initObserver();
  }

  private class AdapterObserver extends DataSetObserver
  {
    @Override
    public void onChanged()
    {
      // Keep the old children so the adapter can reuse them
      List<View> children = new ArrayList<>(getChildCount());
      for (int i = 0; i < getChildCount(); i++)
      {
        children.add(getChildAt(i));
      }
      Iterator<View> it = children.iterator();
      removeAllViews();
      View convertView;
      View view;
      for (int i = 0; i < adapter.getCount(); i++)
      {
        // Reuses old rows in order, so with 3 old children and 5 items, rows 0 to 2 get old views
        // and rows 3 and 4 get null.
        convertView = it.hasNext() ? it.next() : null;
        view = adapter.getView(i, convertView, SurveyListView.this);
        if (listSelector != -1)
        {
          view.setBackgroundResource(listSelector);
        }
        // Copied into a final local so that each listener keeps its own row's position.
        final int pos = i;
        view.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            if (itemClickListener != null)
            {
              itemClickListener.onItemClick(null, view, pos, pos);
            }
          }
        });
        view.setOnLongClickListener(new OnLongClickListener()
        {
          @Override
          public boolean onLongClick(View v)
          {
            if (itemLongClickListener != null)
            {
              itemLongClickListener.onItemLongClick(null, v, pos, pos);
            }
            // Always returns true, so the long press is consumed even with no listener and no
            // normal click follows.
            return true;
          }
        });
        addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
      }
      super.onChanged();
    }

    @Override
    public void onInvalidated()
    {
      removeAllViews();
      super.onInvalidated();
    }
  }

  private void initObserver()
  {
    observer = new AdapterObserver();
  }

  /**
   * adapter must not be null. The observer moves from the previous adapter to this one, and the
   * rows are built right away without waiting for a change notification.
   */
  public void setAdapter(BaseAdapter adapter)
  {
    if (this.adapter != null)
    {
      this.adapter.unregisterDataSetObserver(observer);
    }
    this.adapter = adapter;
    adapter.registerDataSetObserver(observer);
    observer.onChanged();
  }

  /**
   * Affects only rows built by later rebuilds, not rows already shown.
   */
  public void setListSelector(int bgResourceId)
  {
    listSelector = bgResourceId;
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener)
  {
    this.itemClickListener = itemClickListener;
  }

  public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener
                                             longClickListener)
  {
    itemLongClickListener = longClickListener;
  }
}
