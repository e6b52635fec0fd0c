/*
 * Shows the control session's current survey question as a grid of choices and closes once the
 * student answers or the survey is closed. On resume the screen checks the connection, the control
 * session and the survey. It then sets the panel side for the layout direction, renders the survey
 * and registers surveyListener. On pause it unregisters the listener. An answer, or a close from
 * the session, clears the survey and finishes the activity. An update renders the survey again.
 */
package com.zalmetix.school.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.Survey;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.view.ViewUtils;
import com.zalmetix.school.student.adapter.MultiChoiceAdapter;

public class SurveyFragment extends SessionContentFragment {
	/**
	 * SurveyResultsFragment colors results by position from this table for type 0 surveys and from
	 * gridColors for other types.
	 */
	static public final int[] pieColors = { 0xff8db2e9, 0xffacd03f, 0xff757575, 0xffca453f, 0xffffd700, 0xffb030cc };
	static public final int[] gridColors = { 0xffacd03f, 0xffca453f, 0xff8db2e9 };

	protected TextView questionText;


	protected MultiChoiceAdapter adapter;
	protected View leftPanel;
	protected View rightPanel;
	protected GridView gridView;

	/**
	 * Passed to every adapter built in showSurvey, so choosing any answer ends the screen.
	 */
	MultiChoiceAdapter.AnswerListener closeListener = new MultiChoiceAdapter.AnswerListener() {

		@Override
		public void onAnswerSelected() {
			closeSurvey();
			getActivity().finish();
		}
	};

	// Survey listener
	ControlSession.SurveyListenable surveyListener = new ControlSession.SurveyListenable() {
		// Any exception from clearing or finishing is printed and swallowed, so it does not
		// propagate to the session.
		@Override
		public void onClose() {
			try {
				closeSurvey();
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// newQuestionNo is not used; the whole survey is read again from the session and the
		// adapter is rebuilt.
		@Override
		public void onUpdated(int newQuestionNo) {
			try {
				showSurvey(getSession().getSurvey());
			} catch (SessionUnavailableException e) {
				Log.e(e);
			}
		}

	};

	/**
	 * Type 0 uses the plain adapter with the grid's current column count. Any other type sets
	 * three columns and uses the flagged adapter. Each call replaces the previous adapter with a
	 * new one.
	 */
	private void showSurvey(Survey survey) {
		questionText.setText(survey.getQuestion());
		if (survey.getType() == 0)
			adapter = new MultiChoiceAdapter(survey, closeListener);
		else {
			gridView.setNumColumns(3);
			adapter = new MultiChoiceAdapter.FlaggedMultiChoiceAdapter(survey, closeListener);
		}
		gridView.setAdapter(adapter);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.fragment_survey_question, null);
		leftPanel = theView.findViewById(R.id.left);
		rightPanel = theView.findViewById(R.id.right);

		questionText = (TextView) theView.findViewById(R.id.question);
		gridView = (GridView) theView.findViewById(R.id.listview);
		return theView;
	}

	/**
	 * Failures are logged rather than thrown, so callers go on to finish the activity regardless.
	 */
	public void closeSurvey() {
		try {
			getSession().clearSurvey();
		} catch (SessionUnavailableException e) {
			Log.e(e);
		}
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);
		actionBar.setTitle(getResources().getString(R.string.survey));
	}

	/**
	 * Returns true unless the base is asked. A plain redirect naming this class shows the survey
	 * again in place. A resumable redirect goes to the base class. Anything else is only logged.
	 * For example, action "", not resumable, and a name equal to this class gives showSurvey and
	 * true.
	 */
	@Override
	protected boolean handleRedirect(Intent intent, String action, String controlCanonicalName, boolean isMakingResumable) {
		boolean isResume = true;
		if ((action == null || action.equals("")) && !isMakingResumable && controlCanonicalName != null
				&& controlCanonicalName.equals(getClass().getCanonicalName())) {
			try {
				showSurvey(getSession().getSurvey());
			} catch (SessionUnavailableException e) {
				Log.e(e);
			}

		} else if (isMakingResumable) {
			Log.d("SurveyFragment", "onBroadcast() - Restart: " + isMakingResumable);
			isResume = super.handleRedirect(intent, action, controlCanonicalName, isMakingResumable);
		} else
			Log.d("SurveyFragment", "Restart: " + isMakingResumable);
		return isResume;
	}

	/**
	 * Returns true on every call; the screen ends through an answer or a close instead.
	 */
	@Override
	public boolean onBack() {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Clearing the listener keeps session updates from reaching a paused fragment;
			// failures here are ignored.
			getSession().setSurveyQuestionListenable(null);
		} catch (NullPointerException e) {
		} catch (SessionUnavailableException e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Finishes the activity unless connected, hasControlSession() holds and a survey exists.
			if (isConnected() && hasControlSession() && getSession().getSurvey() != null) {
				// In right-to-left layouts the right panel is shown instead of the left one.
				if (ViewUtils.isRightToLeft()) {
					leftPanel.setVisibility(View.GONE);
					rightPanel.setVisibility(View.VISIBLE);
				} else {
					leftPanel.setVisibility(View.VISIBLE);
					rightPanel.setVisibility(View.GONE);
				}
				showSurvey(getSession().getSurvey());
				// Registered after the first render, so the initial display does not wait for a
				// callback.
				getSession().setSurveyQuestionListenable(surveyListener);
			} else {
				Log.e(getClass().getSimpleName(), "Control not connected");
				getActivity().finish();
			}
		} catch (SessionUnavailableException e) {
			Log.e(e);
			getActivity().finish();
		}
	}

}
