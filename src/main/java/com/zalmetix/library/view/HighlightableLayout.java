package com.zalmetix.library.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one content view and highlights a target view while a touch that began on the touch view
 * is down: the target shows the highlighted background then, and the unhighlighted one
 * otherwise. A highlighted background of 0 leaves the target as it is.
 */
public class HighlightableLayout extends FrameLayout
{
	private final int highlightedBackground;
	private int unhighlightedBackground = 0;

	private View target;
	private View touchView;

	public HighlightableLayout(Context context, int highlightedBackground)
	{
		super(context);
		this.highlightedBackground = highlightedBackground;
	}

	/**
	 * Adds the content as this layout's child, with its own layout params.
	 */
	public void attachViews(ViewGroup content, View target, View touchView)
	{
		addView(content);
		this.target = target;
		this.touchView = touchView;
	}

	public void setUnhighlightedBackground(int resId)
	{
		unhighlightedBackground = resId;

		if (target != null)
			target.setBackgroundResource(resId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (target != null && highlightedBackground != 0)
		{
			int action = ev.getActionMasked();

			if (action == MotionEvent.ACTION_DOWN)
			{
				Rect bounds = new Rect();

				if (touchView.getGlobalVisibleRect(bounds) && bounds.contains((int) ev.getRawX(), (int) ev.getRawY()))
					target.setBackgroundResource(highlightedBackground);
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				target.setBackgroundResource(unhighlightedBackground);
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
