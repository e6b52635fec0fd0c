package com.zalmetix.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label above an EditText. The label text is the android:text or android:hint attribute.
 */
public class LabeledEditText extends LinearLayout
{
	private TextView label;
	private EditText editText;

	public LabeledEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(VERTICAL);

		label = new TextView(context);
		label.setText(getLabelText(context, attrs));
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		editText.setSingleLine(true);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The android:text attribute, or android:hint when there is no text. The attribute ids are
	 * in ascending order, as obtainStyledAttributes needs.
	 */
	static CharSequence getLabelText(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
		CharSequence text = a.getText(0);

		if (text == null)
			text = a.getText(1);

		a.recycle();
		return text;
	}

	public TextView getLabel()
	{
		return label;
	}

	public EditText getEditText()
	{
		return editText;
	}

	public Editable getText()
	{
		return editText.getText();
	}

	public void setText(CharSequence text)
	{
		editText.setText(text);
	}

	public void setError(CharSequence error)
	{
		editText.setError(error);
	}

	public void clearError()
	{
		editText.setError(null);
	}

	public void addTextChangedListener(TextWatcher watcher)
	{
		editText.addTextChangedListener(watcher);
	}

	public void setTransformationMethod(TransformationMethod method)
	{
		editText.setTransformationMethod(method);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}

	/**
	 * The inner EditText has no id, so the text is kept here, under this view's id, across a
	 * configuration change.
	 */
	@Override
	protected Parcelable onSaveInstanceState()
	{
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putCharSequence("text", editText.getText());
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		editText.setText(bundle.getCharSequence("text"));
	}
}
