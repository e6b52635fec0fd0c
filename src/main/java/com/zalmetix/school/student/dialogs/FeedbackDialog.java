/*
 * Feedback form that emails the trace log and the store database together with the user's text.
 * Building the view first flushes the native core's logging, so the log file on disk is current
 * before it is attached. Pressing report shows the progress bar and disables the button.
 * progressListener restores both when ActivityUtils reports completion. If no email client exists,
 * a toast is shown instead. The only action bar item closes the activity without setting a result.
 */
package com.zalmetix.school.student.dialogs;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.service.NativeService;

public class FeedbackDialog extends OrderedBroadcastFragment {

	private TextView introText;
	private Button reportButton;
	private EditText reportField;
	/**
	 * Called when the send completes. It posts back to handler so the view changes happen on the
	 * thread that created the handler.
	 */
	private ActivityUtils.Callback progressListener = new ActivityUtils.Callback() {

		@Override
		public void onComplete() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						progressBar.setVisibility(View.GONE);
						reportButton.setEnabled(true);
					} catch (NullPointerException e) {
					}
				}
			});
		}
	};
	private ProgressBar progressBar;

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_feedback, null);
		try {
			// If the core is missing, the stack trace is printed and the form still opens.
			NativeService.getInstance().getCoreMod().flushLogging();
		} catch (CoreMissingException e1) {
			e1.printStackTrace();
		}
		introText = (TextView) view.findViewById(R.id.useThisFormTo);
		reportButton = (Button) view.findViewById(R.id.reportError);
		reportField = (EditText) view.findViewById(R.id.errorReport);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// The format string takes one placeholder, filled with the product name.
		String reportTextString = String.format(
				getResources().getString(
						R.string.useThisFormToReportAnIssueOrSendUsFeedbackAboutSPleaseIncludeAnyInformationYouThinkWillBeUsefulInResolvingTheIssue),
				getResources().getString(R.string.productName));
		introText.setText(reportTextString);

		// Created while createContentView runs on the UI thread; both the click and the completion
		// callback post to it.
		handler = new Handler();

		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
						// Stays disabled until progressListener fires, so a second send cannot
						// start while one is in progress.
						reportButton.setEnabled(false);
						try {
							// Attaches nsmtrace.log under logPath and store.db under filesPath.
							// The mail goes to the support address with the formatted subject, and
							// the body is the prompt text, a blank line, then the user's text. The
							// last argument is the fileProvider string resource.
							ActivityUtils.sendLogsByEmail(
									getActivity(),
									progressListener,
									NativeService.logPath + "/nsmtrace.log",
									NativeService.filesPath + "/store.db",
									getResources().getString(R.string.supportEmail),
									String.format(getResources().getString(R.string.sFeedback), getResources().getString(R.string.productName)),
									getResources().getString(R.string.whatFeedbackWouldYouLikeToProvide) + "\n\n" + reportField.getText().toString(),getResources().getString(R.string.fileProvider));
						} catch (android.content.ActivityNotFoundException e) {
							// Thrown when no activity can handle the email intent; the user is
							// asked to install an email client.
							ToastUtil.showToast(
									getActivity(),
									getResources().getString(R.string.pleaseInstallAnEmailClientInOrderToSendUsFeedback),
									Toast.LENGTH_LONG);

						}
					}
				});
			}

		});
		return view;
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);
		actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets the activity's default
				// RESULT_CANCELED.
				getActivity().finish();
			}
		}));
		actionBar.makeEmbedded();
		actionBar.setTitle(getActivity().getResources().getString(R.string.sendFeedback));
	}

}
