/*
 * Adds a view-type and zoom panel to a search results screen. An action bar button toggles a
 * drawer pane that holds icon, list and thumbnail options and a zoom slider. The chosen view type
 * and zoom are saved per subclass in shared preferences on pause and restored on resume.
 * Subclasses supply the ScalingController, which does the scaling and also serves as the results
 * adapter, and they react to type changes in onViewTypeChanged. populateActionBar must run before
 * createPanelContent and createActionBarView, because both read the button it builds, and most UI
 * changes are posted to the handler rather than run inline.
 */
package com.zalmetix.library.common.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalmetix.library.LibraryResources.DimenResources;
import com.zalmetix.library.LibraryResources.DrawableResources;
import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.adapters.MultiSelectAdapter;
import com.zalmetix.library.common.adapters.ScalingController;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.common.ui.BundleUtils;
import com.zalmetix.library.view.CheckableFrameLayout;
import com.zalmetix.library.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ViewModeFragment extends SearchResultsFragment {

	protected CheckableFrameLayout iconOption;
	protected CheckableFrameLayout listOption;
	protected CheckableFrameLayout thumbnailOption;
	protected Checkable activeToggle;
	protected ImageView viewTypeIcon;
	private SeekBar horizontalSeekBar;
	private VerticalSeekBar verticalSeekBar;

	protected int defaultViewType = 2;

	private boolean useHorizontalSeekBar = false;

	private ActionBarButton viewTypeAction;

	/**
	 * Buttons that onViewTypeSelected treats as mutually exclusive toggles; a button's tag, when
	 * set, is the pane view it shows or hides.
	 */
	protected List<ActionBarButton> actions = Collections.synchronizedList(new ArrayList<ActionBarButton>());

	// 0 = list, 1 = thumbnails, 2 = icons
	private int viewType = 2;

	/**
	 * Checks exactly one of the three options to match viewType, and any value other than 0 or 1
	 * falls to the icon option. The option fields are assigned in createPanelContent, so that must
	 * have run first.
	 */
	private void refreshViewTypeChecks(){
		if (viewType == 1){
			iconOption.setChecked(false);
			listOption.setChecked(false);
			thumbnailOption.setChecked(true);
		} else if (viewType == 0){
			iconOption.setChecked(false);
			listOption.setChecked(true);
			thumbnailOption.setChecked(false);
		} else {
			iconOption.setChecked(true);
			listOption.setChecked(false);
			thumbnailOption.setChecked(false);
		}
	}

	/**
	 * Thumbnail columns take the controller's current width, so they follow whatever zoom was last
	 * passed to setZoom.
	 */
	private int getThumbnailColumnWidth(){
		return getViewModeController().getWidth();
	}

	public abstract void applyDefaultLayout();

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View result = super.createContentView(inflater, savedInstanceState);

		// A nonzero int read from the arguments is taken as a result position to reselect, and 0
		// means there is nothing to restore.
		if (!getActivity().isFinishing() && (getArguments() != null)) {
			int selectionIndex = BundleUtils.getInt(getArguments());
			if (selectionIndex != 0)
				restoreSelection(selectionIndex);
		}

		return result;
	}

	// The seek bar progress is the zoom percentage offset by 75.
	protected void applyZoom(final int percent) {

		// The slider max is 750, so zoom spans 75 to 825 percent; progress 25 becomes
		// setZoom(100), and the column width is then reread from the controller.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setZoom(percent + 75);
				resultsGrid.setColumnWidth(getThumbnailColumnWidth());
			}
		});

	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		// Clicks post onViewTypeSelected rather than calling it, so the toggle runs on the handler
		// after the click returns.
		viewTypeAction = new ActionBarButton(DrawableResources.ic_menu_viewtype_icons, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						onViewTypeSelected(viewTypeAction);
					}
				});
			}
		});
		actions.add(viewTypeAction);
		actionBar.addItem(true, viewTypeAction);
	}

	/**
	 * Flips the given button's check and unchecks every other button, hiding their panes. Its pane
	 * is shown only when it becomes checked, and unchecking it leaves its own pane as it was.
	 */
	protected void onViewTypeSelected(ActionBarButton action) {
		boolean hasOpenPanes = false;
		for (ActionBarButton b : actions) {
			if (b == action) {
				if (b.getCheckable().isChecked()) {
					b.getCheckable().setChecked(false);
				} else {
					b.getCheckable().setChecked(true);
					if (b.getTag() != null) {
						hasOpenPanes = true;
						((View) b.getTag()).setVisibility(View.VISIBLE);
					}
				}
			} else {
				b.getCheckable().setChecked(false);
				if (b.getTag() != null) {
					((View) b.getTag()).setVisibility(View.INVISIBLE);
				}
			}
		}

		// The drawer is toggled only when its state disagrees with whether a pane was just shown.
		// If the drawer is open and the button was unchecked, hasOpenPanes is false, the XOR is
		// true, and the drawer closes.
		if (isDrawerOpen() ^ hasOpenPanes) {
			toggleDrawer();
		}
	}

	@Override
	protected View createPanelContent(final LayoutInflater inflater, Bundle savedInstanceState) {

		// Inflated without a parent; the caller decides where the returned view goes.
		View optionsView = inflater.inflate(LayoutResources.fragment_search_results_dropdown_overlay, null);

		View viewTypeView = optionsView.findViewById(IdResources.thumbnailsDropdownContainer);

		// onViewTypeSelected shows and hides this view. viewTypeAction comes from
		// populateActionBar, which must run before this method.
		viewTypeAction.setTag(viewTypeView);

		iconOption = (CheckableFrameLayout) optionsView.findViewById(IdResources.iconContainer);
		listOption = (CheckableFrameLayout) optionsView.findViewById(IdResources.listContainer);
		thumbnailOption = (CheckableFrameLayout) optionsView.findViewById(IdResources.thumbnailContainer);

		View iconView = optionsView.findViewById(IdResources.iconView);
		View listView = optionsView.findViewById(IdResources.listView);
		View thumbnailView = optionsView.findViewById(IdResources.thumbnailView);

		iconView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						showIconView();
						closeDrawer();
					}
				});
			}
		});
		listView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showListView();
						closeDrawer();
					}
				});
			}
		});
		thumbnailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						showThumbnailView();
						closeDrawer();
					}
				});
			}
		});

		View horizontalSeekbarContainer = optionsView.findViewById(IdResources.horizontalSeekbarContainer);
		horizontalSeekBar = (SeekBar) optionsView.findViewById(IdResources.horizontalSeekBar);

		View verticalSeekbarContainer = optionsView.findViewById(IdResources.verticalSeekbarContainer);
		verticalSeekBar = (VerticalSeekBar) optionsView.findViewById(IdResources.seekBar);

		// The horizontal slider is used only on a non-tablet in landscape, otherwise the vertical
		// one. The unused container is hidden, and getSliderProgress reads from the same choice.
		useHorizontalSeekBar = !ActivityUtils.isTablet(getActivity()) && ActivityUtils.isLandscape(getActivity());

		if (!useHorizontalSeekBar) {
			horizontalSeekbarContainer.setVisibility(View.GONE);
			verticalSeekbarContainer.setVisibility(View.VISIBLE);
			verticalSeekBar.setMax(750);
			// Progress is the current zoom minus 75, so a zoom of 100 puts the slider at 25.
			verticalSeekBar.setProgress(getZoom() - 75);

			verticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					onSeekStart();
				}

				@Override
				public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
					applyZoom(progress);
				}

				@Override
				public void onStopTrackingTouch(VerticalSeekBar seekBar) {
					onSeekStop();
				}
			});
		} else {
			verticalSeekbarContainer.setVisibility(View.GONE);
			horizontalSeekbarContainer.setVisibility(View.VISIBLE);
			horizontalSeekBar.setMax(750);
			horizontalSeekBar.setProgress(getZoom() - 75);
			horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					applyZoom(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					onSeekStart();
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					onSeekStop();
				}

			});
		}
		return optionsView;
	}


	@Override
	protected void createActionBarView(ActionBar actionBar) {
		super.createActionBarView(actionBar);
		// These come from the button built in populateActionBar, so that method must run first.
		activeToggle = viewTypeAction.getCheckable();
		viewTypeIcon = viewTypeAction.getImageView();
	}

	/**
	 * Posted, so it runs after the current layout pass. With no controller it does nothing;
	 * otherwise it replaces any selection with the single given position and expands the results.
	 */
	protected void restoreSelection(final int selectionIndex) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ScalingController controller = getViewModeController();
				if (controller != null) {
					controller.clearSelection();
					controller.select(new int[] { selectionIndex });

					expandResults();

				}
			}
		});
	}

	public abstract void onViewTypeChanged(int viewType);

	public void setZoom(int percent) {
		getViewModeController().setPercentage(percent, getActivity());
	}

	public abstract ScalingController getViewModeController();

	@Override
	public void openDrawer() {
		// Refreshing the checks first makes the panel show the current view type as it opens.
		refreshViewTypeChecks();
		super.openDrawer();
	}

	@Override
	public void closeDrawer() {
		refreshViewTypeChecks();
		super.closeDrawer();
		// Also unchecks the view-type button, so the button state matches the closed drawer.
		activeToggle.setChecked(false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The file name includes the subclass's simple name, so each subclass keeps its own
		// presets.
		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(
				"viewPresets" + this.getClass().getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("viewType", viewType);
		editor.putInt("viewZoom", getZoom());
		editor.apply();

	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences(
				"viewPresets" + this.getClass().getSimpleName(), Context.MODE_PRIVATE);
		// -1 means nothing has been saved yet, which leads to applyDefaultLayout; a missing zoom
		// reads as 100.
		int type = settings.getInt("viewType", -1);
		int zoom = settings.getInt("viewZoom", 100);

		if (type == 1) {
			// Zoom is restored and the slider in use moved before showThumbnailView, which reads
			// the slider progress back as the zoom.
			setZoom(zoom);

			if (!useHorizontalSeekBar) {
				verticalSeekBar.setProgress(getZoom() - 75);
				verticalSeekBar.requestFocus();
			} else {
				horizontalSeekBar.setProgress(getZoom() - 75);
				horizontalSeekBar.requestFocus();
			}

			showThumbnailView();
		} else if (type == 0) {
			showListView();
		} else if (type == 2) {
			showIconView();
		} else {
			applyDefaultLayout();
		}
	}

	@Override
	public MultiSelectAdapter getResultsAdapter() {
		// The controller doubles as the adapter, so selection and scaling act on the same object.
		return getViewModeController();
	}

	/**
	 * Starting a drag while in another view switches to thumbnails, since only thumbnails respond
	 * to zoom, and re-marks the panel's options.
	 */
	protected void onSeekStart() {
		if (viewType != 1) {
			showThumbnailView();
			refreshViewTypeChecks();
		}
	}

	protected int getSliderProgress() {
		if (useHorizontalSeekBar) {
			return horizontalSeekBar.getProgress();
		} else {
			return verticalSeekBar.getProgress();
		}
	}

	/**
	 * Has an effect only if the view type is no longer thumbnails, because showThumbnailView
	 * returns early otherwise.
	 */
	protected void onSeekStop() {
		showThumbnailView();
	}

	/**
	 * Acts only on a change of type. Icon and list views both use the fixed column width from
	 * resources rather than the zoom.
	 */
	protected void showIconView() {
		if (viewType != 2) {
			viewType = 2;
			viewTypeIcon.setImageResource(DrawableResources.ic_menu_viewtype_icons);
			onViewTypeChanged(viewType);
			resultsGrid.setColumnWidth((int) getResources().getDimension(DimenResources.columnWidth));
		}

	}

	protected void showListView() {
		if (viewType != 0) {
			viewType = 0;
			viewTypeIcon.setImageResource(DrawableResources.ic_menu_viewtype_list);
			onViewTypeChanged(viewType);
			resultsGrid.setColumnWidth((int) getResources().getDimension(DimenResources.columnWidth));
		}
	}

	/**
	 * applyZoom posts its work, so the width set here is the controller's width before the new
	 * zoom. The posted runnable then applies the zoom and sets the width again.
	 */
	protected void showThumbnailView() {
		if (viewType != 1) {
			applyZoom(getSliderProgress());

			viewType = 1;
			viewTypeIcon.setImageResource(DrawableResources.ic_menu_viewtype_thumbnails);
			onViewTypeChanged(viewType);

			resultsGrid.setColumnWidth(getThumbnailColumnWidth());
		}
	}

	/**
	 * The controller's percentage is truncated to an int.
	 */
	public int getZoom() {
		return (int) getViewModeController().getPercentage();
	}
}
