package com.zalmetix.school.student.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.object.Survey;
import com.zalmetix.school.student.ui.SurveyFragment;

import java.util.Arrays;
import java.util.List;

/**
 * One row per survey answer. The first tap on any row records that answer in the survey and
 * notifies the listener.
 */
public class MultiChoiceAdapter extends BaseAdapter {

	public interface AnswerListener {
		public void onAnswerSelected();
	}

	private List<String> answers = null;
	private AnswerListener listener;
	/** Flag. True if an answer has been selected */
	private boolean answered = false;
	/** The colour code view of the most recently created row */
	View answerColorCode;
	private Survey survey;

	public MultiChoiceAdapter(Survey survey, AnswerListener listener) {
		this.listener = listener;
		this.survey = survey;

		// Arrays.asList gives a fixed-size list backed by the array returned by getAnswers.
		answers = Arrays.asList(survey.getAnswers());
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Inflate the view
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.listitem_multichoice_answer, null);

		// Set the answer text
		TextView textView = (TextView) view.findViewById(R.id.answerLabel);
		if (answers != null) {
			textView.setText(answers.get(position));
		}

		// Respond to button click
		View button = view.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This flag is shared by all rows, so only the first tap is recorded. Later taps,
				// even on other rows, are ignored.
				if (!answered) {
					answered = true;
					survey.setAnswer(position);
					listener.onAnswerSelected();
				}
			}
		});

		// Set the icon
		ImageView iconView = (ImageView) view.findViewById(R.id.answerIcon);
		iconView.setVisibility(View.GONE);

		// Set the pie chart color
		answerColorCode = view.findViewById(R.id.answerColorCode);
		answerColorCode.setVisibility(View.VISIBLE);
		// Every answer position needs an entry in SurveyFragment.pieColors, or this throws.
		answerColorCode.setBackgroundColor(SurveyFragment.pieColors[position]);

		return view;
	}

	/**
	 * Simple MultiChoiceAdapter which sets specially coloured buttons & icons for the flagged action
	 * e.g. yes, no, maybe
	 */
	public static class FlaggedMultiChoiceAdapter extends MultiChoiceAdapter {

		public FlaggedMultiChoiceAdapter(Survey survey, AnswerListener listener) {
			super(survey, listener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Get the superclass view
			View view = super.getView(position, convertView, parent);

			// Style the button
			View button = view.findViewById(R.id.button);
			// The first answer is green, the second red, and any others neutral.
			if (position == 0) {
				button.setBackgroundResource(R.drawable.selector_transparent_green);
			} else if (position == 1) {
				button.setBackgroundResource(R.drawable.selector_transparent_red);
			} else {
				button.setBackgroundResource(R.drawable.selector_transparent);
			}

			// Show and style the icon
			ImageView iconView = (ImageView) view.findViewById(R.id.answerIcon);
			// super.getView has just pointed answerColorCode at this row's colour view, so it can
			// only be hidden right after that call.
			iconView.setVisibility(View.VISIBLE);

			// Hide the pie chart color
			answerColorCode.setVisibility(View.GONE);

			// Only the first three positions get a flag image here.
			if (position == 0) {
				iconView.setImageResource(R.drawable.ic_flag_yes);
			} else if (position == 1) {
				iconView.setImageResource(R.drawable.ic_flag_no);
			} else if (position == 2) {
				iconView.setImageResource(R.drawable.ic_flag_maybe);
			}

			return view;
		}
	}
}
