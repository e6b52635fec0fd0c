/*
 * Confirmation screen hosted in its own activity that reports the user's choice back to the caller
 * as an activity result. The content view is built from the subclass message. populateActionBar
 * then puts a cancel button on the left and an OK button on the right. Cancel reports
 * RESULT_CANCELED. OK runs the onConfirm hook and then reports RESULT_OK. Both buttons finish the
 * activity after setting the result, so each press ends the screen with exactly one result.
 */
package com.zalmetix.school.student.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;

/**
 * Base for confirm screens. The message comes from getMessage, the title from getTitle,
 * and the OK label from getPositiveLabelRes (oK unless overridden).
 */
abstract class ConfirmDialog extends OrderedBroadcastFragment {

	/**
	 * Assigned only when populateActionBar runs, so both buttons are null until the action bar has
	 * been built.
	 */
	public ActionBarButton okAction;
	public ActionBarButton cancelAction;

	protected int getPositiveLabelRes() {
		return R.string.oK;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		// The layout root must be a TextView, otherwise this cast throws.
		TextView view = (TextView) inflater.inflate(R.layout.dialog_confirmation, null);
		view.setText(getMessage(getActivity()));
		return view;
	}

	protected abstract String getMessage(Context context);

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		cancelAction = new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, R.string.cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty Intent is passed rather than null, so the caller always
						// receives non-null data.
						getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
						getActivity().finish();
					}
				});

		// The label comes from the overridable hook, so a subclass can rename the confirm action
		// without rebuilding the bar.
		okAction = new ActionBarButton(R.drawable.ic_menu_ok, getPositiveLabelRes(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onConfirm runs before setResult and finish, so its work happens while the
				// activity is still alive.
				onConfirm();
				getActivity().setResult(Activity.RESULT_OK, new Intent());
				getActivity().finish();
			}
		});
		actionBar.addLeftItem(cancelAction);
		actionBar.addRightItem(okAction);
		actionBar.makeEmbedded();
		actionBar.setTitle(getTitle(getActivity()));
	}

	protected abstract String getTitle(Context context);

	/**
	 * The default does nothing, and the OK result is still delivered.
	 */
	protected void onConfirm() {
	}
}
