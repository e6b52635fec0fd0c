/*
 * Two-field entry that returns a value only when both fields match. On a match, OK hands the first
 * value back through ClientViewerPanel.buildResultIntent with RESULT_OK. On a mismatch the screen
 * stays open and shows a toast chosen by the REQUEST_CODE extra of the launching intent. Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.zalmetix.school.student.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.overlay.ClientViewerPanel;

public class PasswordSetupDialog extends OrderedBroadcastFragment {

	private EditText firstPasswordField;
	private EditText confirmPasswordField;

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_configuration, null);
		firstPasswordField = (EditText) view.findViewById(R.id.valueOne);
		confirmPasswordField = (EditText) view.findViewById(R.id.valueTwo);
		return view;
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);

		actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_ok, R.string.oK, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = firstPasswordField.getText().toString();
				// The comparison is exact and case-sensitive, so two empty fields count as a match
				// and return an empty string.
				if (password.equals(confirmPasswordField.getText().toString())) {
					getActivity().setResult(Activity.RESULT_OK, ClientViewerPanel.buildResultIntent(password));
					getActivity().finish();
				} else {
					// A missing extra reads as -1. Code 1 gets the password wording, and codes 4
					// or 5 get the generic wording. Any other code shows no toast, and the screen
					// still stays open. For example, REQUEST_CODE 4 with entries "ab" and "aB"
					// shows valuesDifferPleaseReEnter.
					int requestCode = getActivity().getIntent().getIntExtra("REQUEST_CODE", -1);
					if (requestCode == 1)
						ToastUtil.showToast(getActivity(), R.string.thePasswordThatYouHaveEnteredAreDifferentPleaseEnterAgain,
								Toast.LENGTH_LONG);
					else if (requestCode == 4 || requestCode == 5)
						ToastUtil.showToast(getActivity(), R.string.valuesDifferPleaseReEnter, Toast.LENGTH_LONG);

				}
			}
		}));
		actionBar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, R.string.cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The data is null here, not an empty Intent, so the caller must accept a
						// null Intent on cancel.
						getActivity().setResult(Activity.RESULT_CANCELED, null);
						getActivity().finish();
					}
				}));
	}
}
