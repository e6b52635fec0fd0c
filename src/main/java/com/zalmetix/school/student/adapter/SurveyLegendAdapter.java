/*
 * Builds one legend row per survey result, pairing the result's colour swatch with its name and
 * percentage; each getView call inflates a fresh row instead of reusing convertView.
 */
package com.zalmetix.school.student.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.object.SurveyResult;

import java.util.List;

public class SurveyLegendAdapter extends BaseAdapter {

	private List<SurveyResult> results;

	public SurveyLegendAdapter(List<SurveyResult> results) {
		this.results = results;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the view
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.listitem_legend, null);

		// Set colorview
		View colorView = view.findViewById(R.id.colorView);
		SurveyResult result = results.get(position);
		colorView.setBackgroundColor(result.getColor());

		// Set text
		TextView textView = (TextView) view.findViewById(R.id.text);
		// Rounds to one decimal by scaling by ten, rounding to a whole number and dividing back,
		// so 12.96 becomes 129.6, then 130, then 13.0, and shows as 13.0%.
		float percent = (float) Math.round(result.getPercentage() * 10.0f) / 10.0f;
		textView.setText(result.getName() + " (" + percent + "%)");

		return view;
	}

}
