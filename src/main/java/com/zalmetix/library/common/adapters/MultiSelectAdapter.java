/*
 * Keeps the selection state of a list adapter as integer tokens from getToken rather than
 * positions, paints rows by that state, and turns clicks and long clicks into selection changes. A
 * single click toggles one item, a second click on the same item within 250 ms goes to
 * onItemDoubleClick, and a long click switches multi-select on. The multiSelect flag is set when
 * two or more items are selected and cleared when the selection empties, and the selection
 * listener hears started or ended after each change. refreshAsync posts notifyDataSetChanged to
 * the handler, which also calls the data-change listener when one is set.
 */
package com.zalmetix.library.common.adapters;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.ui.IntArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MultiSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
         AdapterView.OnItemLongClickListener, OnItemClickListener
   {
   public interface SelectionListener {
      void onSelectionStarted();
      void onSelectionEnded();
   }

   public interface DataChangeListener {
      void onDataChanged();
   }

   private DataChangeListener changeListener;
   private SelectionListener selectionListener;
   /**
    * Tokens, not positions; select keeps each token at most once.
    */
   private List<Integer> selected = Collections.synchronizedList(new ArrayList<Integer>());
   /**
    * Records the position last selected by toggleSelection.
    */
   private int lastSelectedPosition = -1;
   private boolean multiSelect = false;
   protected Handler handler;
   /**
    * Last click time per token for double-click detection; an entry is dropped once it forms a
    * double click.
    */
   private Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

   public abstract Integer getToken(Object item);

   /**
    * A read-only view over the live list, so later changes show through it.
    */
   public List<Integer> getSelectedItems()
      {
      return Collections.unmodifiableList(getSelectionList());
      }

   /**
    * Update the background of the itemView
    *
    * @param token
    *           The item token (unique per data item) to update
    * @param view
    *           The view to update
    */
   protected void updateBackground(int token, View view)
      {
      // Three states: selected gets the solid fill, unselected in multi-select gets the dashed
      // border, and everything else is transparent.
      if (getSelectedItems().contains(token))
         view.setBackgroundResource(LibraryResources.DrawableResources.shape_square_secondarysolid_border_transparentteriary_fill);
      else
         if (this.isMultiSelect())
            setSelectableBackground(view);
         else
            view.setBackgroundResource(android.R.color.transparent);
      }

   public void setSelectableBackground(View view)
      {
      view.setBackgroundResource(LibraryResources.DrawableResources.shape_square_secondarydash_border);
      }

   protected MultiSelectAdapter(Handler messageHandler)
      {
      handler = messageHandler;
      }

   public void setSelectionListener(SelectionListener listener)
      {
      this.selectionListener = listener;
      }

   public void setMultiSelect(boolean b)
      {
      this.multiSelect = b;
      }

   public void deselect(int... items)
      {
      for (int item : items)
         {
         // Integer.valueOf makes remove match by value; a plain int would remove by index.
         getSelectionList().remove(Integer.valueOf(item));
         }
      // Clearing the last token leaves multi-select mode.
      if (getSelectedItems().size() == 0)
         multiSelect = false;

      // The listener is told even when no token was removed.
      notifySelectionChanged();
      }

   public boolean isSelected(int token)
      {
      return getSelectionList().contains(token);
      }

   protected List<Integer> getSelectionList()
      {
      return selected;
      }

   // Selects/Deselects the item at a particular position in the view area.
   // this will automatically convert the position to a token using the getToken(Object) method.
   // Calls deselect() if currently selected and is a select() if not.
   public void toggleSelection(int position)
      {
      // In single mode the earlier selection is cleared first, so the listener hears ended and
      // then started.
      int token = getTokenAt(position);
      if (isSelected(token))
         deselect(token);
      else
         {
         // If single selection mode is active, clear selection
         if (!isMultiSelect())
            clearSelection();

         // Remember the position of the last selected item
         this.lastSelectedPosition = position;
         select(token);
         }
      }

   public void select(int... items)
      {
      for (int item : items)
         {
         // Already selected tokens are skipped, keeping the list free of duplicates.
         if (!getSelectionList().contains(Integer.valueOf(item)))
            getSelectionList().add(item);
         }

      // One selected item leaves the flag as it was; selecting three items through selectAll turns
      // multi-select on.
      if (getSelectedItems().size() == 0)
         multiSelect = false;
      else
         if (getSelectedItems().size() > 1)
            multiSelect = true;

      notifySelectionChanged();
      }

   public int getTokenAt(int position)
      {
      // Resolves the token through the current item at that position.
      return getToken(getItem(position));
      }

   public int[] toArray()
      {
      int[] result = new int[getSelectionList().size()];
      for (int n = 0; n < result.length; n++)
         result[n] = getSelectionList().get(n).intValue();
      return result;
      }

   /**
    * Remove any selections for items that no longer exist.
    */
   public void removeStaleSelections()
      {
      List<Integer> toBeRemoved = new ArrayList<Integer>();

      // Each selected token is checked against every current item; tokens not found are gathered
      // and removed afterwards, since removing while iterating the live view would fail.
      for (Integer remainingToken : getSelectedItems())
         {
         boolean exists = false;
         for (int n = 0; n < getCount(); ++n)
            if (remainingToken.intValue() == getToken(getItem(n)).intValue())
               exists = true;
         if (!exists)
            toBeRemoved.add(remainingToken);
         }

      // If all tokens are stale the selection empties and multi-select ends.
      deselect(IntArrayUtils.toIntArray(toBeRemoved));
      }

   /**
    * Clears the selection
    */
   public void clearSelection()
      {
      getSelectionList().clear();
      multiSelect = false;
      notifySelectionChanged();
      }

   protected void notifySelectionChanged()
      {
      if (selectionListener != null)
         {
         // Called on every change, so onSelectionStarted can fire many times during one selection.
         if (getSelectedItems().size() > 0)
            selectionListener.onSelectionStarted();
         else
            selectionListener.onSelectionEnded();
         }
      }

   public void selectAll()
      {
      try
         {
         // select runs only after every token is read, so an exception part way leaves the
         // selection unchanged.
         int[] tokens = new int[getCount()];
         for (int n = 0; n < getCount(); n++)
            {
            tokens[n] = getToken(getItem(n));
            }

         select(tokens);
         }
      catch (Exception e)
         {
         Log.e(e);
         }
      }

   @Override
   public long getItemId(int position)
      {
      // Every row reports id 0; selection goes by token.
      return 0;
      }

   public boolean isMultiSelect()
      {
      return multiSelect;
      }

   /**
    * Call notifyDataSetChanged() from the handler. This ensures that the notification occurs from the UI thread.
    */
   public void refreshAsync()
      {
      synchronized (this)
         {
         // The post runs notifyDataSetChanged on the handler's thread.
         handler.post(new Runnable()
            {
            @Override
            public void run()
               {
               MultiSelectAdapter.this.notifyDataSetChanged();
               }
            });
         }
      }

   /**
    * Notify any interested parties that the underlying data has been changed.
    */
   @Override
   public void notifyDataSetChanged()
      {
      // Listeners hear of the change only after the base adapter has notified its observers.
      super.notifyDataSetChanged();
      if (changeListener != null)
         changeListener.onDataChanged();
      }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
      synchronized (this)
         {
         int thisToken = getTokenAt(position);
         long currentTime = new Date().getTime();
         // A click at 1000 ms stores the time, and one at 1200 ms is 200 ms later, so it counts as
         // a double click and the entry is removed; a third click at 1300 ms toggles again. The
         // first click of a double click has already toggled the selection.
         Long lastClickTime = lastClickTimes.get(thisToken);
         // A second click on the same item within 250 ms counts as a double click
         if (lastClickTime != null && currentTime - lastClickTime <= 250)
            {
            Log.d("MultiSelectAdapter", "Click time: " + (currentTime - lastClickTime));
            onItemDoubleClick(parent, view, position, id);
            lastClickTimes.remove(thisToken);
            }
         else
            {
            lastClickTimes.put(thisToken, currentTime);
            toggleSelection(position);
            }
         // Repaints after every click so backgrounds follow the new selection.
         notifyDataSetChanged();
         }
      }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
      {
      // Outside multi-select, an unselected item is added without clearing, because multi-select
      // is turned on before the toggle; a selected item only switches the mode on. Returning true
      // consumes the long click.
      if (isMultiSelect())
         toggleSelection(position);
      else
         if (!isSelected(getToken(getItem(position))))
            {
            setMultiSelect(true);
            toggleSelection(position);
            }
         else
            setMultiSelect(true);
      notifyDataSetChanged();
      return true;
      }
   }
