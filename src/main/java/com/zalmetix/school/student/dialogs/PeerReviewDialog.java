/*
 * Asks the student whether a peer's answer is correct. The answer index comes from the fragment
 * arguments, and the peer's name comes from a QandAStudent built over questionAndAnswer. The right
 * and wrong views send a true or false review for that index and then close. If the core is
 * missing or the token is invalid, the activity finishes before any listener is attached. The
 * activity also closes when the question ends or when the peer review ends.
 */
package com.zalmetix.school.student.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.InvalidTokenException;
import com.zalmetix.decatur.object.QandAStudent;
import com.zalmetix.school.student.ui.QandAFragment;
import com.zalmetix.school.student.overlay.ClientViewerPanel;

public class PeerReviewDialog extends QandAFragment {

	private int answerIndex;

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_qanda_peer_review, null);

		TextView doYouThinkS = (TextView) rootView.findViewById(R.id.doYouThinkSIsCorrect);
		View rightView = rootView.findViewById(R.id.right);
		View wrongView = rootView.findViewById(R.id.wrong);
		try {
			// Kept in a field because both click listeners read it later.
			answerIndex = ClientViewerPanel.getAnswerIndex(getArguments());
			String name;
			try {
				name = new QandAStudent(questionAndAnswer, answerIndex).getName();
			} catch (InvalidTokenException e) {
				// Returning early leaves rightView and wrongView without listeners while the
				// activity finishes.
				getActivity().finish();
				return rootView;
			}
			// The format string takes one placeholder, filled with the peer's name.
			doYouThinkS.setText(String.format(getResources().getString(R.string.doYouThinkSIsCorrect), name));
		} catch (CoreMissingException e) {
			Log.e(e);
			getActivity().finish();
			return rootView;
		}

		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true marks the answer right and the wrong view sends false; the review is sent
				// before the screen closes.
				questionAndAnswer.sendPeerReview(answerIndex, true);
				getActivity().finish();
			}
		});
		wrongView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionAndAnswer.sendPeerReview(answerIndex, false);
				getActivity().finish();
			}
		});
		return rootView;
	}

	@Override
	public void onQuestionFinished() {
		getActivity().finish();
	}

	@Override
	public void onPeerReviewFinished() {
		getActivity().finish();
	}

}
