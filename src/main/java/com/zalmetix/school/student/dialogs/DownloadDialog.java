/*
 * Offers the user a store download of an add-on package and shows the offer only while a download
 * is possible. On each resume the screen registers with SignedAppUtils for responses and
 * re-evaluates the add-on state. Each response runs that check again through the handler. While
 * the package id is still unknown, a progress view is shown. The activity closes when no id is
 * configured, when the add-on is already installed, or when the build is not a store build. The
 * download button opens the store page, and the checkbox stores whether the screen should be
 * offered again.
 */
package com.zalmetix.school.student.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.hp.cm.student.R;
import com.zalmetix.appverify.SignedAppUtils;
import com.zalmetix.appverify.ResponseListener;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.school.student.activity.SplashActivity;

public class DownloadDialog extends OrderedBroadcastFragment {

	/**
	 * Static, so it is shared by all instances; it is true only between onResume and onPause.
	 */
	public static boolean visible = false;

	private View downloadButtonView;
	private View progressView;
	private View downloadTextView;
	private ActionBarButton downloadButton;

	private CheckBox askAgainCheckBox;

	/**
	 * The update is posted to handler, so the view changes run on the handler's thread rather than
	 * on the caller's.
	 */
	private ResponseListener connectionListener = new ResponseListener() {
		@Override
		public void onResponse(String json) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateDownloadState();
				}
			});
		}
	};

	/**
	 * Order matters here. A null id means the id is not known yet and shows progress; an empty id
	 * means none is configured. Testing null first also keeps equals from being called on null.
	 */
	private void updateDownloadState() {
		if (SignedAppUtils.getAddonPackageId() == null) {
			downloadButtonView.setVisibility(View.GONE);
			downloadTextView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		} else if (SignedAppUtils.getAddonPackageId().equals("")) {
			// If no app id has been configured, it is impossible to
			// download anything
			getActivity().finish();
		} else if (SignedAppUtils.findReceiverComponent(getActivity(), SignedAppUtils.getAddonPackageId()) != null) {
			// If we have already got the Addon, then close
			getActivity().finish();
		} else if (!SignedAppUtils.isAppStore()) {
			getActivity().finish();
		} else {
			// Reached only for a store build with a configured id and no installed receiver.
			// downloadButtonView is set in createActionBarView, so this relies on the action bar
			// existing before resume.
			downloadButtonView.setVisibility(View.VISIBLE);
			downloadTextView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_download, null);

		askAgainCheckBox = (CheckBox) rootView.findViewById(R.id.askMeAgain);
		progressView = rootView.findViewById(R.id.progressBar);
		downloadTextView = rootView.findViewById(R.id.downloadText);
		askAgainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change is written straight through, so the stored flag always equals the
				// checkbox state.
				if (isChecked)
					SplashActivity.setShowDownloadDialog(getActivity(), true);
				else
					SplashActivity.setShowDownloadDialog(getActivity(), false);

			}
		});

		return rootView;
	}

	@Override
	protected void populateActionBar(com.zalmetix.library.actionbar.ActionBar actionBar) {
		super.populateActionBar(actionBar);

		downloadButton = new ActionBarButton(R.drawable.ic_menu_ok, R.string.download, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Builds a market: URI from the configured package id. If no activity handles
					// it, the catch turns the result into RESULT_CANCELED.
					Uri marketUri = Uri.parse("market://details?id=" + SignedAppUtils.getAddonPackageId());
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					startActivity(marketIntent);
					getActivity().setResult(Activity.RESULT_OK, new Intent());
				} catch (ActivityNotFoundException e) {
					Log.e(e);
					getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
				}
				// Runs on both the success path and the failure path, so the screen always closes
				// after a press.
				getActivity().finish();
			}
		});
		actionBar.addRightItem(downloadButton);

		actionBar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, R.string.skip, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
				getActivity().finish();
			}
		}));
		actionBar.setTitle(getResources().getString(R.string.downloadUtilities));
		actionBar.makeEmbedded();
	}

	@Override
	protected void createActionBarView(com.zalmetix.library.actionbar.ActionBar actionBar) {
		super.createActionBarView(actionBar);
		// Read only after the base has built the action bar views; updateDownloadState toggles
		// this view.
		downloadButtonView = downloadButton.getView();
	};

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
		// Removing the listener on pause stops responses from updating views while the screen is
		// not visible.
		SignedAppUtils.removeResponseListener(connectionListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		SignedAppUtils.addResponseListener(connectionListener);
		// Checks the state at once, because a response may have arrived while the screen was
		// paused.
		updateDownloadState();
	}

}
