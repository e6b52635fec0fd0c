/*
 * Stacks a TextView label over a Spinner, taking the label from LabeledEditText.getLabelText; the
 * adapter and the selection belong to the inner Spinner, which the public methods reach.
 */
package com.zalmetix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A label above a Spinner. The label text is the android:text or android:hint attribute.
 */
public class LabeledSpinner extends LinearLayout
{
	private TextView label;
	private Spinner spinner;

	public LabeledSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(VERTICAL);

		label = new TextView(context);
		// Shares the lookup of the labeled views, so text wins over hint here as it does there.
		label.setText(LabeledEditText.getLabelText(context, attrs));
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		spinner = new Spinner(context);
		addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public Object getSelectedItem()
	{
		// Null while the adapter is unset or empty, since the spinner then has nothing selected.
		return spinner.getSelectedItem();
	}

	public void setAdapter(SpinnerAdapter adapter)
	{
		spinner.setAdapter(adapter);
	}
}
