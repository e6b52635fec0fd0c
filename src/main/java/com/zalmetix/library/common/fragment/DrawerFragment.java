package com.zalmetix.library.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmetix.library.LibraryResources;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.view.SlidingDrawer;

/**
 * Base fragment that builds a shared layout of action bar, content pane and optional sliding
 * overflow panel, calling the subclass hooks in a fixed order.
 */
public abstract class DrawerFragment extends LoggingFragment
{
    /** The container that holds the action bar view */
    protected FrameLayout actionBar;

    /** A listener that hides the keyboard and asks the activity to handle back navigation */
    protected View.OnClickListener actionBarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            hideKeyboard();
            ((BaseActivity)getActivity()).handleBack();
        }
    };

    /** The panel is the overflow part of the view */
    private SlidingDrawer overflowPanel;
    /** Used to create the actual view within the context of the action bar */
    private ActionBar actionBarHelper;
    /** To ensure that the super is called for the populateActionBar() call */
    private boolean populateActionBarCalled = false;
    /** To ensure that the super is called for the onCreateActionBarView() call */
    private boolean actionBarViewCalled = false;

    /**
     * Create the content view for the fragment
     *
     * @param inflater                         The inflater to use to create views
     * @param savedInstanceState               The originally stored instance state
     * @return                                  The root view to create for this fragment
     */
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
    {
        // The default returns null, so onCreateView falls back to the overload that takes the
        // parent.
        return null;
    }

    /**
     * Create the content view for the fragment
     *
     * @param inflater                         The inflater to use to create views
     * @param parent                           The view group this is being added to
     * @param savedInstanceState               The originally stored instance state
     * @return                                  The root view to create for this fragment
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // This overload is only called when the two-argument overload returns null.
        return null;
    }

    /**
     * Called to add items to the action bar for this fragment
     *
     * @param actionBar The action bar to use to add items to the action bar
     *
     * @note The super must be called as this is used to indicate if the actionBar was correctly initialised
     */
    protected void populateActionBar(final ActionBar actionBar)
    {
        // Subclasses must call super, because onCreateView throws when this flag is not set.
        populateActionBarCalled = true;
    }

    /**
     * Called to create the view that represents the content of the overflow panel for the fragment
     *
     * @param inflater                         The inflater to use to create views
     * @param savedInstanceState               The originally stored instance state
     * @return                                  The root view to create for the fragment panel
     */
    protected View createPanelContent(LayoutInflater inflater, Bundle savedInstanceState)
    {
        // Returning null hides the overflow panel, and createPanelHandle is then never called.
        return null;
    }

    /**
     * Called to inflate the view to indicate the content of the actionbar
     *
     * @param actionBar The action bar to use to create the view
     *
     * @note The super must be called as this is used to indicate if the actionBar was correctly initialised
     */
    protected void createActionBarView (ActionBar actionBar)
    {
        actionBarViewCalled = true;
    }

    /**
     * Called to create the view that represents the handle for the overflow panel
     *
     * @param inflater                         The inflater to use to create views
     * @param savedInstanceState               The originally stored instance state
     * @return                                  The root view to create for the fragment panel handle
     */
    protected View createPanelHandle(LayoutInflater inflater, Bundle savedInstanceState)
    {
        // Only called when createPanelContent returned a view.
        return null;
    }

    /**
     * Hide the soft keyboard
     */
    protected void hideKeyboard()
    {
        ActivityUtils.hideKeyboard(getActivity());
    }

    /**
     * Hides the keyboard and asks the activity to handle back navigation
     */
    protected void onNavigateUp()
    {
        hideKeyboard();
        ((BaseActivity) getActivity()).handleBack();
    }

    /**
     * Determines if the ActionBar should be visible for this fragment
     * @return True if the action bar should be visible
     */
    protected boolean isActionBarVisible()
    {
        return true;
    }

    public void openDrawer()
    {
        if (overflowPanel != null)
        {
            overflowPanel.open();
        }
    }

    public void toggleDrawer()
    {
        if (overflowPanel != null)
        {
            if (!overflowPanel.isOpened())
            {
                openDrawer();
            }
            else
            {
                closeDrawer();
            }
        }
    }

    public void closeDrawer()
    {
        if (overflowPanel != null)
        {
            overflowPanel.close();
        }
    }

    public boolean isDrawerOpen()
    {
        return (overflowPanel.isOpened());
    }

    /**
     * Called when the back key is pressed
     */
    @Override
    public boolean onBack()
    {
        return false;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // The superclass schedules the layout callback; its returned view is ignored in favour of
        // the layout inflated here.
        super.onCreateView(inflater, parent, savedInstanceState);

        // Perform shared setup
        ViewGroup view = (ViewGroup) inflater.inflate(LibraryResources.LayoutResources.fragment_content, parent, false);
        overflowPanel = (SlidingDrawer) view.findViewById(LibraryResources.IdResources.overflowPanel);

        actionBar = (FrameLayout) view.findViewById(LibraryResources.IdResources.actionBar);
        final FrameLayout paneContainer = (FrameLayout) view.findViewById(LibraryResources.IdResources.pane);
        final FrameLayout panelContainer = (FrameLayout) view.findViewById(LibraryResources.IdResources.panelContent);
        final FrameLayout panelHandleContainer = (FrameLayout) view.findViewById(LibraryResources.IdResources.panelHandle);

        // Perform action bar creation
        actionBarHelper = new ActionBar();

        // The hooks run in order: populateActionBar, the helper's createView,
        // createActionBarView, then the content pane. Any step may finish the activity, so each is
        // followed by a check that returns the partly built view.
        populateActionBar(actionBarHelper);
        if (!populateActionBarCalled)
        {
            throw(new RuntimeException("Super not called - populateActionBar()"));
        }
        if (getActivity() != null && getActivity().isFinishing())
        {
            return view;
        }

        View actionBarView = actionBarHelper.createView(getActivity(), inflater, null, savedInstanceState);
        if (getActivity() != null && getActivity().isFinishing())
        {
            return view;
        }

        // Allow the fragment to process the inflated view
        createActionBarView(actionBarHelper);
        if (!actionBarViewCalled)
        {
            throw(new RuntimeException("Super not called - onCreateActionBarView()"));
        }

        if (getActivity() != null && getActivity().isFinishing())
        {
            return view;
        }

        // Create the contents of the view pane
        View pane = createContentView(inflater, savedInstanceState);
        if (pane == null)
        {
            pane = createContentView(inflater, parent, savedInstanceState);
        }
        if (getActivity() != null && getActivity().isFinishing())
        {
            return view;
        }

        // When the action bar is hidden, the created action bar view is never attached.
        if (!isActionBarVisible())
        {
            this.actionBar.setVisibility(View.GONE);
        }
        else
        {
            // Add the view that represents the action bar into the actionBar frame
            this.actionBar.addView(actionBarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The pane is added with default layout params.
        paneContainer.addView(pane);

        // Now check to see if we have populated the drawer contents
        View panel = createPanelContent(inflater, savedInstanceState);
        if (panel != null)
        {
            panelContainer.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View panelHandle = createPanelHandle(inflater, savedInstanceState);
            if (panelHandle != null)
            {
                panelHandleContainer.addView(panelHandle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        else
        {
            overflowPanel.setVisibility(View.GONE);
        }

        if (getActivity() != null && getActivity().isFinishing())
        {
            return view;
        }

        // While the panel is open, a touch on it closes it and is consumed; when the panel is
        // closed, the touch passes through.
        overflowPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (overflowPanel.isOpened()) {
                    closeDrawer();
                    return true;
                }
                return false;
            }
        });

        // Tapping the panel content area also closes the drawer.
        panelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
            }
        });

        return view;
    }

}
