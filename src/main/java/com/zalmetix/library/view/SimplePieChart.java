package com.zalmetix.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalmetix.decatur.object.SurveyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one slice per survey result, in list order from twelve o'clock, each as many degrees as
 * the result's getDegrees() and in its colour.
 */
public class SimplePieChart extends View
{
	private List<SurveyResult> results = new ArrayList<SurveyResult>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public SimplePieChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setResults(List<SurveyResult> results)
	{
		this.results = results;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The largest square that fits, centred.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		bounds.set(left, top, left + size, top + size);

		float start = -90;

		for (SurveyResult result : results)
		{
			paint.setColor(result.getColor());
			canvas.drawArc(bounds, start, result.getDegrees(), true, paint);
			start += result.getDegrees();
		}
	}
}
