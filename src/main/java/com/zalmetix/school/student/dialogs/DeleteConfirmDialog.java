/*
 * Confirmation for a delete that keeps the base OK label and does no extra work on confirm; the
 * caller acts on RESULT_OK.
 */
package com.zalmetix.school.student.dialogs;

import android.content.Context;

import com.hp.cm.student.R;

public class DeleteConfirmDialog extends ConfirmDialog {

	@Override
	protected String getTitle(Context context) {
		return context.getResources().getString(R.string.delete);
	}

	@Override
	protected String getMessage(Context context) {
		return context.getResources().getString(R.string.areYouSure);
	}

}
