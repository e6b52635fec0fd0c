package com.zalmetix.school.student.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.library.common.adapters.DropdownAdapter;

/**
 * Each row is an array. Element 0 is the label shown until the row is selected, and the later
 * elements are the options cycled through.
 */
public class CyclingOptionAdapter extends DropdownAdapter {

	private String[][] options;
	private int[] optionIndices;

	public CyclingOptionAdapter(String[][] options) {

		this.options = options;
		resetIndices();

		// Add the first element to the list for the user to see
		String texts[] = new String[options.length];
		for (int i = 0; i < options.length; i++) {
			texts[i] = options[i][0];
		}
		this.texts = texts;

		// Set all answers to enabled
		enabledFlags = new boolean[texts.length];
		for (int i = 0; i < texts.length; i++) {
			enabledFlags[i] = true;
		}

		// Always show checkmark
		showChecks = true;
	}

	private void resetIndices() {
		optionIndices = new int[options.length];
		for (int i = 0; i < options.length; i++) {
			optionIndices[i] = 0;
		}
	}

	@Override
	public void setSelectedPosition(int position) {

		int selected = getSelectedPosition();
		if (selected == position) {

			// The currently selected index has been selected, so cycle through the options
			int numAnswers = options[position].length;
			optionIndices[position]++;
			// Wraps to 1, not 0, so the label is not shown again while the row stays selected. For
			// example, {label, a, b} gives a, b, a, b.
			if (optionIndices[position] >= numAnswers) {

				// If/when we run out of answers, start the cycle again
				optionIndices[position] = 1;
			}
		} else {

			// Reset index values and set flags
			resetIndices();
			// Choosing another row puts every row back on its label. The chosen row starts at its
			// first option.
			super.setSelectedPosition(position);
			optionIndices[position] = 1;
		}
	}

	public void setAnswerIndex(int question, int answer) {
		setSelectedPosition(question);
		// Runs after setSelectedPosition, which may have cycled an already selected row. This sets
		// the exact answer index instead.
		resetIndices();
		optionIndices[question] = answer;
	}

	/** Returns the selected index within the currently selected item eg. 1 of {0, 1, 2} */
	public int getSelectedIndex(int listPosition) {

		// Return the index of the currently selected option
		// Reads the index of the currently selected row, whatever listPosition is.
		return optionIndices[getSelectedPosition()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Let the superclass make the view
		View view = super.getView(position, convertView, parent);

		// Set the text
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(options[position][optionIndices[position]]);

		return view;
	}
}
