/*
 * Displays the results of the session's survey as a pie chart with a legend and keeps them current
 * while the screen is visible. On resume the activity finishes unless it is connected with a
 * control session. Otherwise the results are loaded and resultsListener is registered; on pause
 * the listener is removed. Each load colors the results by position from SurveyFragment's tables
 * and posts the chart and legend update to the handler. The screen closes when results are
 * missing, the session is unavailable, the survey closes or the close button is pressed.
 */
package com.zalmetix.school.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.SurveyResult;
import com.zalmetix.decatur.object.SurveyResults;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.view.SimplePieChart;
import com.zalmetix.school.student.adapter.SurveyLegendAdapter;
import com.zalmetix.school.student.view.SurveyListView;

import java.util.ArrayList;

public class SurveyResultsFragment extends SessionContentFragment {

	SimplePieChart pieChart;
	SurveyListView legendView;

	/**
	 * Any update reads all results again; the question number is not used.
	 */
	ControlSession.SurveyListenable resultsListener = new ControlSession.SurveyListenable() {

		@Override
		public void onUpdated(int newQuestion) {
			loadResults();
		}

		@Override
		public void onClose() {
			getActivity().finish();
		}
	};

	private void loadResults() {
		try {
			final SurveyResults results = getSession().getSurveyResults();
			// Null results finish the activity instead of drawing an empty chart.
			if (results == null)
				getActivity().finish();
			else {
				final ArrayList<SurveyResult> list = results.getResults();
				// The i-th result gets the i-th color: pieColors for type 0 and gridColors for any
				// other type. For example, a type 1 survey with three results gets gridColors[0],
				// [1] and [2] in order.
				for (int i = 0; i < list.size(); i++) {
					if (results.getType() == 0)
						list.get(i).setColor(SurveyFragment.pieColors[i]);
					else
						list.get(i).setColor(SurveyFragment.gridColors[i]);
				}
				// Colors are set on the calling thread; only the view updates are posted to the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pieChart.setResults(list);
						pieChart.invalidate();
						legendView.setAdapter(new SurveyLegendAdapter(list));
					}
				});
			}
		} catch (SessionUnavailableException e) {
			Log.e(e);
			getActivity().finish();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View theView = inflater.inflate(R.layout.fragment_survey_results, null);
		pieChart = (SimplePieChart) theView.findViewById(R.id.pieChart);
		legendView = (SurveyListView) theView.findViewById(R.id.legend);
		TextView questionTV = (TextView) theView.findViewById(R.id.question);
		// The question is set only here, so later updates change just the chart and legend. With
		// null results the label keeps its layout text.
		try {
			if (getSession().getSurveyResults() != null)
				questionTV.setText(getSession().getSurveyResults().getQuestion());
		} catch (SessionUnavailableException e) {
			Log.e(e);
		}

		return theView;
	}

	@Override
	protected void populateActionBar(ActionBar actionBar) {
		super.populateActionBar(actionBar);
		actionBar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		}));

		actionBar.setTitle(getResources().getString(R.string.surveyResults));
	}

	@Override
	protected boolean handleRedirect(Intent intent, String action, String controlCanonicalName, boolean isMakingResumable) {
		// A plain, non-resumable redirect naming this class reloads in place and returns true;
		// every other case returns the base class's answer.
		boolean isResume = true;
		if ((action == null || action.equals("")) && isMakingResumable == false && controlCanonicalName != null
				&& controlCanonicalName.equals(getClass().getCanonicalName())) {
			loadResults();
			return !isMakingResumable;
		} else
			isResume = super.handleRedirect(intent, action, controlCanonicalName, isMakingResumable);

		return isResume;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Failures when removing the listener are logged and do not stop the pause.
			getSession().setSurveyResultsListenable(null);
		} catch (NullPointerException e) {
			Log.e(e);
		} catch (SessionUnavailableException e) {
			Log.e(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadResults may finish the activity, which is why the listener is registered only while
		// the activity is not finishing.
		if (!isConnected() || !hasControlSession()) {
			Log.e("SurveyResultsFragment", "Control not connected");
			getActivity().finish();
		} else {
			loadResults();
			try {
				if (!getActivity().isFinishing())
					getSession().setSurveyResultsListenable(resultsListener);

			} catch (SessionUnavailableException e) {
				Log.e(e);
			}
		}
	}

}
