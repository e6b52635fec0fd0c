/*
 * Shows the files of the shared FileExplorer in a grid that switches between icon, detail-list and
 * thumbnail layouts, with buttons to view, rename, delete, select all and deselect, plus a sort
 * dropdown. The selection lives in the current FileExplorerAdapter. getViewModeController creates
 * that adapter lazily in icon layout, and onViewTypeChanged replaces it while carrying the
 * selection over. populateActionBar must run before createContentView, createPanelContent and
 * createActionBarView, because it builds sortOptions and sortMenuItem. Deletion spans a confirm
 * dialog: the delete button stores the chosen ids in selectedFileIds and onActivityResult deletes
 * them. File and help-request listeners are attached in onStart and removed in onStop, and their
 * UI work is posted to handler.
 */
package com.zalmetix.school.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.adapters.FileDetailAdapter;
import com.zalmetix.library.common.adapters.FileIconAdapter;
import com.zalmetix.library.common.adapters.FileThumbAdapter;
import com.zalmetix.library.common.adapters.FileExplorerAdapter;
import com.zalmetix.library.common.adapters.MultiSelectAdapter;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.fragment.ViewModeFragment;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.common.ui.FileOpener;
import com.zalmetix.school.student.adapter.CyclingOptionAdapter;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.dialogs.DeleteConfirmDialog;
import com.zalmetix.school.student.dialogs.RenameFileDialog;

import java.util.ArrayList;
import java.util.List;

public class FileExplorerFragment extends ViewModeFragment implements ControlSession.HelpRequestListenable
{
    /**
     * Taken from NativeService in onViewTypeChanged and stays null until an adapter has been
     * built, which is why refresh, onStart and onStop check it first.
     */
    private FileExplorer fileExplorer;
    private FileExplorerAdapter fileListAdapter;
    private TextView nameStatusText, sizeStatusText, modifiedStatusText;
    private CyclingOptionAdapter sortOptions;
    protected ActionBarButton sortMenuItem;
    protected Checkable sortCheckable;
    protected View helpIndicatorView;
    /**
     * Static, so it is shared by every instance of this fragment. It holds ids only between the
     * delete click and onActivityResult, and is null outside that window.
     */
    private static List<Integer> selectedFileIds;

    /**
     * detailsHeader is the column header above the grid and is visible only in the list layout.
     */
    private View viewButton, deleteButton, renameButton, selectAllButton, deselectButton, detailsHeader;
    private ControlSession controlSession;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
    {
        View ret = super.createContentView(inflater, savedInstanceState);

        nameStatusText = (TextView)ret.findViewById(R.id.statusBarName);
        sizeStatusText = (TextView)ret.findViewById(R.id.statusBarSize);
        modifiedStatusText = (TextView)ret.findViewById(R.id.statusBarModified);

        // Inflated without a parent and added as a header of the results grid; the show*View
        // methods toggle its visibility.
        detailsHeader = inflater.inflate(R.layout.include_fileexplorer_details_header, null);
        addHeaderView(detailsHeader);

        viewButton = ret.findViewById(R.id.viewButton);
        renameButton = ret.findViewById(R.id.renameButton);
        deleteButton = ret.findViewById(R.id.deleteButton);
        selectAllButton = ret.findViewById(R.id.selectAllButton);
        deselectButton = ret.findViewById(R.id.deselectButton);

        viewButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Acts only when exactly one file is selected. That file's path is handed to
                // FileOpener together with the file provider authority string and the message
                // shown when no installed app can open the type.
                if(getViewModeController().getSelectedItems().size() == 1)
                {
                    int selectedFileID = getViewModeController().getSelectedItems().get(0);
                    try
                    {
                        FileOpener.openFile(getActivity(),
                                            getResources().getString(R.string.fileProvider),
                                            fileExplorer.getFile(selectedFileID).getPath(),
                                            getResources().getString(R.string.noAppInstalledThatCanOpenThisFileType));
                    }
                    catch(CoreMissingException e)
                    {
                        Log.e(e);
                    }

                }
            }
        });

        renameButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getViewModeController().getSelectedItems().size() == 1)
                {
                    int fileId = getViewModeController().getSelectedItems().get(0);
                    // The explorer token and the file id travel as a two-element int array in the
                    // bundle. The redirect target is this fragment's and RenameFileDialog's
                    // canonical names joined by "|".
                    Bundle extra = ClientViewerPanel.toBundle(new int[]{fileExplorer.getToken(), fileId});

                    OrderedBroadcastFragment.sendRedirect(NativeService.getInstance(),
                            "",
                            FileExplorerFragment.class.getCanonicalName() + "|" + RenameFileDialog.class.getCanonicalName(),
                            false,
                            extra);
                }
            }
        });


        deleteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selection is copied so the ids are still at hand when the dialog's result
                // comes back in onActivityResult.
                selectedFileIds = new ArrayList<Integer>();
                for(Integer id : getViewModeController().getSelectedItems())
                {
                    selectedFileIds.add(id);
                }

                if(!selectedFileIds.isEmpty())
                {
                    Intent intent = new Intent(NativeService.getInstance(), DialogActivity.class);
                    intent.setAction(DeleteConfirmDialog.class.getCanonicalName());
                    // Request code 0 is the one onActivityResult matches. An empty selection opens
                    // no dialog but still leaves an empty list in selectedFileIds.
                    getActivity().startActivityForResult(intent, 0);
                }

            }
        });

        deselectButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The null checks let these buttons do nothing rather than fail when no adapter is
                // available.
                if(getViewModeController() != null)
                {
                    getViewModeController().clearSelection();
                    getViewModeController().notifyDataSetChanged();
                }
            }
        });

        selectAllButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getViewModeController() != null)
                {
                    getViewModeController().selectAll();
                    getViewModeController().notifyDataSetChanged();
                }
            }
        });

        // sortOptions is built in populateActionBar, so that has to run before this method.
        if(savedInstanceState != null)
        {
            // The saved column picks the row and the saved direction picks the entry: ascending
            // maps to 1, otherwise 2, matching the rows {label, label (ascending), label
            // (descending)} built in populateActionBar. For example, a saved size sort in
            // descending order becomes setAnswerIndex(1, 2).
            sortOptions.setAnswerIndex(
                    ClientViewerPanel.getSortColumn(savedInstanceState),
                    ClientViewerPanel.isSortAscending(savedInstanceState) ? 1 : 2);

            // Restores the button state that onSelectionStarted would set. Deselect appears when
            // anything is selected, and select-all hides only when every item is selected, for
            // example 4 of 4.
            if(getViewModeController().getSelectedItems().size() > 0)
                deselectButton.setVisibility(View.VISIBLE);

            if(getViewModeController().getSelectedItems().size() == getViewModeController().getCount())
                selectAllButton.setVisibility(View.GONE);
            else
                selectAllButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // With no saved state, the name row starts on its plain label, entry 0, which names no
            // direction.
            sortOptions.setAnswerIndex(0,1);
        }

        return ret;
    }

    @Override
    protected void populateActionBar(ActionBar bar)
    {
        super.populateActionBar(bar);

        // back button
        bar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_back_white, R.string.back, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        }));

        sortMenuItem = new ActionBarButton(R.drawable.ic_menu_sort, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click is posted to handler, so onViewTypeSelected runs after the current
                // click handling has returned.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onViewTypeSelected(sortMenuItem);
                    }
                });
            }
        });

        actions.add(sortMenuItem);
        bar.addRightItem(sortMenuItem);


        String Name=getResources().getString(R.string.name);
        String Size=getResources().getString(R.string.size);
        String Modified=getResources().getString(R.string.modified);

        String Asc=" (" + getResources().getString(R.string.ascending) + ")";
        String Desc=" (" + getResources().getString(R.string.descending) + ")";

        // Each row is one sort column in the order name, size, modified. Its three entries are the
        // plain label, ascending and descending. toSortColumn, the dropdown listeners and the
        // saved-state code all rely on this order.
        sortOptions = new CyclingOptionAdapter(
                new String[][]{
                        {Name, Name + Asc, Name + Desc},
                        {Size, Size + Asc, Size + Desc},
                        {Modified, Modified + Asc, Modified + Desc}
                });

        // refresh button
        bar.addRightItem(new ActionBarButton(R.drawable.ic_menu_refresh, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Refresh does nothing until an adapter has set fileExplorer.
                if(fileExplorer!= null)
                    fileExplorer.refresh();
            }
        }));

        bar.setTitle(this.getActivity().getResources().getString(R.string.fileExplorer));
        bar.makeEmbedded();


    }

    @Override
    protected View createPanelContent(LayoutInflater inflater, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup)super.createPanelContent(inflater, savedInstanceState);

        // Builds the sort dropdown from sortOptions. Its three listeners line up with rows 0, 1
        // and 2, and each passes the matching FileExplorer sort command to applySortOption.
        LinearLayout options = ActivityUtils.createActionBarDropdown(getActivity(), inflater, 2, getResources().getString(R.string.sort), sortOptions, new OnClickListener[]{
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        applySortOption(FileExplorer.sSortAscendingOrderName);
                    }
                }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applySortOption(FileExplorer.sSortAscendingOrderSize);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                applySortOption(FileExplorer.sSortAscendingOrderModified);
            }
        }});


        view.addView(options);

        // Keeps the dropdown on the sort button as its tag. This dereferences sortMenuItem, so
        // populateActionBar has to have run first.
        this.sortMenuItem.setTag(options);

        return view;
    }

    // maps a sort command to its column in sortOptions (name, size, modified)
    private int toSortColumn(int command)
    {
        // Unknown commands fall back to column 0, the name row.
        switch(command)
        {
            case FileExplorer.sSortAscendingOrderName:  return 0;
            case FileExplorer.sSortAscendingOrderSize:  return 1;
            case FileExplorer.sSortAscendingOrderModified:  return 2;
            default:
                return 0;
        }
    }

    private void applySortOption(int command)
    {
        try
        {
            int column = toSortColumn(command);
            // The row is selected before it is read back, so the direction read on the next line
            // is the entry the adapter now holds for that column.
            sortOptions.setSelectedPosition(column);
            sortOptions.notifyDataSetChanged();
            // Ascending is passed only when the column's entry is 1; entries 2 and 0 both sort
            // descending. For example, the size command gives column 1, and if that row now shows
            // "Size (descending)", sortBy runs with false.
            fileExplorer.sortBy(command, sortOptions.getSelectedIndex(column) == 1 ? true : false);
            getViewModeController().notifyDataSetChanged();
        }
        catch(CoreMissingException e)
        {
            Log.e(e);
        }

    }

    @Override
    public void onSelectionStarted()
    {
        // The status bar and the view and rename buttons are updated on the handler. The
        // select-all and deselect buttons below are set straight away on the calling thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // View and rename act on a single file, so they are hidden once two or more files
                // are selected.
                if(getViewModeController().getSelectedItems().size() > 1)
                {
                    viewButton.setVisibility(View.GONE);
                    renameButton.setVisibility(View.GONE);
                }
                else
                {
                    viewButton.setVisibility(View.VISIBLE);
                    renameButton.setVisibility(View.VISIBLE);
                }

                if(getViewModeController().isMultiSelect())
                {
                    // In multi-select mode, the status bar shows the count and the summed byte
                    // size of all selected files, formatted by FileExplorerFile. For example,
                    // files of 1000 and 2500 bytes give 3500 before formatting. A failure while
                    // summing is logged and leaves the size text unchanged, and the modified field
                    // is cleared.
                    String s = String.format(getResources().getString(R.string.dFilesSelected), getViewModeController().getSelectedItems().size());
                    nameStatusText.setText(s);

                    try
                    {
                        long l = 0;
                        for(Integer fileID : getViewModeController().getSelectedItems())
                        {
                            l += fileExplorer.getFile(fileID).getSizeInBytes();
                        }
                        s = FileExplorerFile.getSizeStringFromSize(l);
                        sizeStatusText.setText(s);
                    }
                    catch(Exception e)
                    {
                        Log.e(e);
                    }

                    modifiedStatusText.setText("");
                }
                else if(getViewModeController().getSelectedItems().size() > 0)
                {
                    // A single selection shows that file's own name, size and modified date. The
                    // date needs the activity, so it is set only while the fragment is attached.
                    FileExplorerFile f = fileExplorer.getFile(getViewModeController().getSelectedItems().get(0));
                    try
                    {
                        nameStatusText.setText(f.getName());
                        sizeStatusText.setText(f.getSize());
                        if(isAdded())
                            modifiedStatusText.setText(f.getModifiedDate(getActivity()));
                    }
                    catch(CoreMissingException e)
                    {
                        Log.e(e);
                    }
                }
            }
        });


        if(deselectButton != null)
            deselectButton.setVisibility(View.VISIBLE);

        // Select-all is hidden only when the selection covers every item in the adapter. The null
        // checks cover calls made before createContentView has found the buttons.
        if(getViewModeController().getSelectedItems().size() == getViewModeController().getCount())
        {
            if(selectAllButton != null)
                selectAllButton.setVisibility(View.GONE);
        }
        else
        {
            if(selectAllButton != null)
                selectAllButton.setVisibility(View.VISIBLE);
        }

        super.onSelectionStarted();
    }

    @Override
    protected void createActionBarView(ActionBar actionBar)
    {
        super.createActionBarView(actionBar);
        // sortMenuItem is created in populateActionBar, which must therefore run before this.
        sortCheckable = sortMenuItem.getCheckable();
        // This view is the one onHelpRequestChange recolours.
        helpIndicatorView = actionBar.getView();
    }

    @Override
    public void onSelectionEnded()
    {
        // With nothing selected, select-all is offered again and deselect is hidden, the reverse
        // of what onSelectionStarted sets.
        selectAllButton.setVisibility(View.VISIBLE);
        deselectButton.setVisibility(View.GONE);

        super.onSelectionEnded();
    }

    @Override
    public void onViewTypeChanged(int type)
    {
        // The explorer is re-read from NativeService on every layout change, and the adapter swap
        // below is synchronized on the fragment.
        fileExplorer = NativeService.getInstance().getFileExplorer();

        synchronized (this)
        {
            int[] selectedItems  = null;

            // The old adapter's selection is captured before it is replaced and is reapplied to
            // the new adapter, so switching layouts keeps the chosen files.
            if(fileListAdapter != null)
                selectedItems = fileListAdapter.toArray();

            // Type 2 gives icons, 0 gives the detail list, and any other value gives thumbnails.
            // getViewModeController uses 2 when it has to build the first adapter.
            if(type == 2)
                fileListAdapter = new FileIconAdapter(handler, getActivity(), fileExplorer);
            else if(type == 0)
                fileListAdapter  = new FileDetailAdapter(handler, getActivity(), fileExplorer);
            else
                fileListAdapter = new FileThumbAdapter(handler, getActivity(), fileExplorer);

            setupGrid();

            if(selectedItems != null && selectedItems.length > 0)
                fileListAdapter.select(selectedItems);

        }

    }

    @Override
    public void closeDrawer()
    {
        super.closeDrawer();
        // Closing the drawer also unchecks the sort button, so it no longer shows as active.
        sortCheckable.setChecked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the delete confirmation started by the delete button, is handled
        // here.
        if(requestCode == 0)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                // On confirmation, each stored id is deleted separately. A CoreMissingException on
                // one file is logged and the remaining files are still tried.
                for(Integer id : selectedFileIds)
                {
                    try
                    {
                        fileExplorer.getFile(id).delete();
                    }
                    catch(CoreMissingException e)
                    {
                        Log.e(e);
                    }
                }

                if(getViewModeController() != null)
                {
                    getViewModeController().clearSelection();
                    // The selection is cleared and the adapter is reloaded asynchronously, so
                    // deleted files drop out of the grid.
                    getViewModeController().refreshAsync();
                }

                // Whatever the result, the stored ids are cleared and the field is set back to
                // null, ending the delete round.
                selectedFileIds.clear();
                selectedFileIds = null;
            }
            else
            {
                selectedFileIds.clear();
                selectedFileIds = null;
            }
        }
    }

    @Override
    public void onHelpRequestChange(final boolean help)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The action bar view turns red while a help request is active and returns to
                    // the primary colour otherwise. The change is posted to handler whichever
                    // thread the callback arrives on.
                    helpIndicatorView.setBackgroundResource(help ? R.color.PrimaryColorRed : R.color.PrimaryColor);
                }
                catch(Exception e)
                {
                    Log.e(e);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The hosting activity is closed when the service or its student is missing.
        if(NativeService.getInstance() == null || NativeService.getInstance().getStudent() == null)
        {
            Log.e("FileExplorerFragment", "No Student Object Set");
            this.getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if(sortOptions != null)
        {
            // Saves the selected row and whether its entry is 1. createContentView reads these
            // back, turning true into entry 1 and false into entry 2, so a row left on its plain
            // label, entry 0, comes back as entry 2.
            com.zalmetix.school.student.overlay.ClientViewerPanel.putSortColumn(outState, sortOptions.getSelectedPosition());
            com.zalmetix.school.student.overlay.ClientViewerPanel.putSortAscending(outState, sortOptions.getSelectedIndex(sortOptions.getSelectedPosition()) == 1);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The control session is fetched again on each start, and the current help state is
        // applied at once, so the colour is right before any change arrives.
        controlSession = NativeService.getControlSession();

        if(controlSession != null)
        {
            controlSession.addHelpRequestListener(this);
            onHelpRequestChange(controlSession.isRequestingHelp());
        }

        if(fileExplorer != null)
        {
            // The file listener is attached only once onViewTypeChanged has set fileExplorer.
            fileExplorer.addFileExplorerListener(fileExplorerListener);
        }

        if(getViewModeController() != null)
        {
            // The grid is refreshed and stale selections are dropped on each start, because file
            // events are not received between onStop and onStart.
            getViewModeController().notifyDataSetChanged();
            getViewModeController().removeStaleSelections();
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(fileExplorer != null)
        {
            // Removes exactly the listeners that onStart registered, using the same instances.
            fileExplorer.removeFileExplorerListener(fileExplorerListener);
        }

        if(controlSession != null)
        {
            controlSession.removeHelpRequestListener(this);
        }
    }

    /**
     * Every file event only schedules a grid refresh on handler. The listener is a field, so the
     * same instance can be added in onStart and removed in onStop.
     */
    private FileExplorer.FileExplorerListener fileExplorerListener = new FileExplorer.FileExplorerListener()
    {
        void refreshAdapter()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getViewModeController() != null)
                        getViewModeController().notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onAdded(int index)
        {
            refreshAdapter();
        }

        @Override
        public void onChanged(int index)
        {
            refreshAdapter();
        }

        @Override
        public void onDeleted(final int index)
        {
            // For a deletion, the index is deselected first. Both tasks go to the same handler,
            // which runs them in the order they were posted, so the refresh sees the selection
            // without the deleted index.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(getViewModeController() != null)
                        getViewModeController().deselect(new int[]{index});
                }
            });

            refreshAdapter();
        }

        @Override
        public void onRenamed(int index)
        {
            refreshAdapter();
        }
    };

    @Override
    public void applyDefaultLayout()
    {
        // The default layout is the icon view.
        showIconView();
    }

    @Override
    public MultiSelectAdapter getResultsAdapter()
    {
        return getViewModeController();
    }

    @Override
    protected void showIconView()
    {
        super.showIconView();
        // Only the list layout shows the column header and uses a single column. The icon and
        // thumbnail layouts hide the header and let the grid fit as many columns as the width
        // allows.
        detailsHeader.setVisibility(View.GONE);
        resultsGrid.setNumColumns(GridView.AUTO_FIT);
    }

    @Override
    protected void showListView()
    {
        super.showListView();
        detailsHeader.setVisibility(View.VISIBLE);
        resultsGrid.setNumColumns(1);
    }

    @Override
    protected void showThumbnailView()
    {
        super.showThumbnailView();
        detailsHeader.setVisibility(View.GONE);
        resultsGrid.setNumColumns(GridView.AUTO_FIT);
    }

    @Override
    public FileExplorerAdapter getViewModeController()
    {
        // Builds the icon adapter on first use, so callers get an adapter even before any layout
        // has been chosen.
        if(this.fileListAdapter == null)
            onViewTypeChanged(2);

        return fileListAdapter;
    }
}
