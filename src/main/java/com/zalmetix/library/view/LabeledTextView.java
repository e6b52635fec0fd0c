/*
 * Lays a label and a value text side by side. The label's text is fixed from the layout's
 * attributes, while the value's text, typeface and line mode are set through the public methods.
 */
package com.zalmetix.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label beside a text. The label text is the android:text or android:hint attribute.
 */
public class LabeledTextView extends LinearLayout
{
	private TextView label;
	private TextView textView;

	public LabeledTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(HORIZONTAL);

		label = new TextView(context);
		label.setText(LabeledEditText.getLabelText(context, attrs));
		// The gap of 16 is in raw pixels, not dp, so it looks narrower on denser screens.
		label.setPadding(0, 0, 16, 0);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		textView = new TextView(context);
		// A width of 0 with weight 1 gives the value all the width left after the label, so long
		// text wraps there rather than pushing past the row's edge.
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getLabel()
	{
		return label;
	}

	public void setText(CharSequence text)
	{
		textView.setText(text);
	}

	public void setTextTypeface(Typeface typeface, int style)
	{
		textView.setTypeface(typeface, style);
	}

	public void setSingleLine(boolean singleLine)
	{
		textView.setSingleLine(singleLine);
	}
}
