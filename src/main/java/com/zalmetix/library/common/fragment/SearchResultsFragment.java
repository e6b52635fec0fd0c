/*
 * Shows search results in a grid fed by an adapter that subclasses supply, next to a SlidingDrawer
 * whose state follows the selection. When a selection starts, or the drawer opens while items are
 * selected, the results expand: a spacer takes the drawer content's height and the drawer opens.
 * When the selection ends, or the drawer closes with nothing selected, they collapse again. Both
 * expand and collapse post their work to the inherited handler. Selected positions, column count
 * and multi-select state are saved in onSaveInstanceState and restored in createContentView, and
 * the drawer listeners are attached only between onStart and onStop.
 */
package com.zalmetix.library.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.common.adapters.MultiSelectAdapter;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.common.ui.BundleUtils;
import com.zalmetix.library.view.SlidingDrawer;

/**
 * Shows search results in a grid together with a sliding drawer
 *
 */
public abstract class SearchResultsFragment extends OrderedBroadcastFragment implements MultiSelectAdapter.SelectionListener, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener
{
    /**
     * Set to 150 dp in pixels in createContentView; this class does not read it.
     */
    protected int columnWidth;
    protected GridView resultsGrid;
    protected SlidingDrawer drawer;
    private View spacer;
    private FrameLayout header;

    @Override
    protected View createContentView (LayoutInflater layoutInflater, Bundle savedInstanceState)
    {
        // Inflated with no parent, because DrawerFragment adds the returned view to its pane
        // container. Returning non-null here means DrawerFragment never calls the three-argument
        // createContentView.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(LibraryResources.LayoutResources.fragment_search_results, null);
        header = (FrameLayout) view.findViewById(LibraryResources.IdResources.header);
        drawer = (SlidingDrawer) view.findViewById(LibraryResources.IdResources.drawer);
        resultsGrid = (GridView) view.findViewById(LibraryResources.IdResources.resultsGrid);
        spacer = view.findViewById(LibraryResources.IdResources.spacer);

        columnWidth = ActivityUtils.dpToPixels (getActivity(), 150);

        // On first creation there is no saved state, so a bundle stored in the arguments through
        // BundleUtils is used instead, letting a new fragment start with a given selection and
        // column count.
        if (savedInstanceState == null && getArguments() != null)
        {
            savedInstanceState = BundleUtils.getSavedInstanceState(getArguments());
        }

        if (savedInstanceState != null)
        {
            int [] sel = savedInstanceState.getIntArray("selectedResult");
            if (sel != null && sel.length > 0)
            {
                // getResultsAdapter() must already return an adapter here, before setupGrid has
                // run; an empty selection array is skipped.
                getResultsAdapter().select(sel);
            }

            // Restores the column count saved by onSaveInstanceState, which is AUTO_FIT if the
            // grid was null at save time.
            resultsGrid.setNumColumns(BundleUtils.getColumnInformation(savedInstanceState));
            getResultsAdapter().setMultiSelect(BundleUtils.getMultiSelectActive(savedInstanceState));
        }
        else
        {
            // Allow the grid to determine how many columns are required
            resultsGrid.setNumColumns(GridView.AUTO_FIT);
        }

        return view;
    }

    /**
     * Called when the drawer opens
     */
    @Override
    public void onDrawerOpened ()
    {
        // Opening the drawer with nothing selected leaves the spacer and layout unchanged.
        if (getResultsAdapter().getSelectedItems().size() > 0)
        {
            expandResults();
        }
    }

    public void addHeaderView (View headerContent)
    {
        // header is only set in createContentView, so this must be called after the content view
        // exists.
        header.addView(headerContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called when the drawer closes
     */
    @Override
    public void onDrawerClosed ()
    {
        // When items remain selected, the results stay expanded even though the drawer closed.
        if (getResultsAdapter().getSelectedItems().size() == 0)
        {
            collapseResults();
        }
    }

    /**
     * We have started to select items, expand the results
     */
    @Override
    public void onSelectionStarted()
    {
        expandResults();
    }

    @Override
    public void onSelectionEnded()
    {
        collapseResults();
    }

    /**
     * Setup the view for the grid
     */
    protected void setupGrid()
    {
        // When the adapter is null, nothing is wired, and setupGrid can be called again later.
        MultiSelectAdapter adapter = getResultsAdapter();
        if (adapter != null)
        {
            synchronized (this)
            {
                if (resultsGrid != null)
                {
                    // The adapter acts as both click listeners, so taps drive selection and come
                    // back through onSelectionStarted and onSelectionEnded.
                    resultsGrid.setOnItemClickListener(adapter);
                    resultsGrid.setOnItemLongClickListener(adapter);
                    resultsGrid.setAdapter(adapter);
                }

                // The selection listener is registered even when the grid is not yet created.
                adapter.setSelectionListener(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        MultiSelectAdapter mAdapter = getResultsAdapter();
        // Locks on the adapter, while setupGrid locks on the fragment; the adapter must be
        // non-null here.
        synchronized (mAdapter)
        {
            // Save the selected items
            int [] sel = new int [mAdapter.getSelectedItems().size()];
            // Copies the selected positions in list order, e.g. a selection of 3 and 7 is saved as
            // {3, 7} and later passed to select().
            for (int i = 0; i < sel.length; i++)
            {
                sel[i] = mAdapter.getSelectedItems().get(i);
            }

            outState.putIntArray("selectedResult", sel);

            // Save the number of columns of the grid view
            int mColumns = (resultsGrid != null) ? resultsGrid.getNumColumns() : GridView.AUTO_FIT;
            BundleUtils.putColumnInformation(outState, mColumns);
            BundleUtils.putMultiSelectActive(outState, getResultsAdapter());
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        // Expand the results when items are already selected
        if (getResultsAdapter() != null && getResultsAdapter().getSelectedItems().size() > 0)
        {
            // Restores the expanded layout for a selection carried over from saved state.
            expandResults();
        }

        // Attached only while started, so drawer events are ignored while the fragment is stopped.
        drawer.setOnDrawerOpenListener(this);
        drawer.setOnDrawerCloseListener (this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        drawer.setOnDrawerOpenListener(null);
        drawer.setOnDrawerCloseListener (null);
    }

    /**
     * Get the adapter that is used to provide the search results
     */
    public abstract MultiSelectAdapter getResultsAdapter();

    /**
     * Expand the search results to make the most of the available list space
     */
    protected void expandResults ()
    {
        // The work is posted, so it runs after the current layout pass, when the drawer content
        // has a measured height.
        if (!drawer.isOpened())
        {
            // Size the spacer to the drawer content and open the drawer
            handler.post(new Runnable()
            {
                @Override
                public void run ()
                {
                    // The spacer gets the drawer content's height with zero width, making room in
                    // the layout for the open drawer.
                    int handleHeight = drawer.getContent().getHeight();
                    if (spacer != null)
                    {
                        // LinearLayout.LayoutParams requires the spacer's parent in the layout to
                        // be a LinearLayout.
                        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, handleHeight));
                    }

                    drawer.open();
                }
            });
        }
    }

    /**
     * Collapse the search results to ensure that the correct number of columns is produced on the screen
     */
    protected void collapseResults ()
    {
        // Checks the state now, while the close itself runs later on the handler.
        if (drawer.isOpened())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run ()
                {
                    if (spacer != null)
                    {
                        // A height of 0 returns the space the spacer took when the results were
                        // expanded.
                        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
                    }

                    drawer.close();
                }
            });
        }
    }
}
