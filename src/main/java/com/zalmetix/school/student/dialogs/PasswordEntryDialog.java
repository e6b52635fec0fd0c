/*
 * Single-field password prompt. The login button returns the typed text to the caller through
 * ClientViewerPanel.buildResultIntent with RESULT_OK, then finishes; the action bar has no cancel
 * item.
 */
package com.zalmetix.school.student.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.hp.cm.student.R;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.school.student.overlay.ClientViewerPanel;

public class PasswordEntryDialog extends OrderedBroadcastFragment {

	private EditText passwordField;

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_password, null);
		// valueOne is the only input read from this layout.
		passwordField = (EditText) view.findViewById(R.id.valueOne);
		return view;
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_login, R.string.login, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, so an empty field still returns RESULT_OK
				// with an empty string.
				getActivity().setResult(Activity.RESULT_OK, ClientViewerPanel.buildResultIntent(passwordField.getText().toString()));
				getActivity().finish();
			}
		}));
	}

}
