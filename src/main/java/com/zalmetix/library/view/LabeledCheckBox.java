/*
 * Wraps a single CheckBox whose text is the label from LabeledEditText.getLabelText, so the label
 * and the box toggle together; the public methods pass straight to that box.
 */
package com.zalmetix.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A CheckBox whose own text is the label, taken from the android:text or android:hint attribute.
 */
public class LabeledCheckBox extends LinearLayout
{
	private CheckBox checkBox;

	public LabeledCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		checkBox = new CheckBox(context);
		// With neither attribute set, the label is null and the box shows no text.
		checkBox.setText(LabeledEditText.getLabelText(context, attrs));
		addView(checkBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setChecked(boolean checked)
	{
		checkBox.setChecked(checked);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkBox.setOnCheckedChangeListener(listener);
	}
}
