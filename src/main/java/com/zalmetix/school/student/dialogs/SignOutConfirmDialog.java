/*
 * Sign-out confirmation built on ConfirmDialog that cannot be left in the background: whenever the
 * fragment pauses, the activity is finished if it is not finishing already.
 */
package com.zalmetix.school.student.dialogs;

import android.content.Context;

import com.hp.cm.student.R;

public class SignOutConfirmDialog extends ConfirmDialog {

	@Override
	protected String getMessage(Context context) {
		return context.getResources().getString(R.string.areYouSureYouWantToSignOutOfThisRoom);
	}

	@Override
	protected String getTitle(Context context) {
		return context.getResources().getString(R.string.signOut);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The check skips finishing a second time after an OK or cancel press has already finished
		// the activity.
		if (!getActivity().isFinishing())
			getActivity().finish();
	}
}
