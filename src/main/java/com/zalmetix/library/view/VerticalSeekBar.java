package com.zalmetix.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: its minimum is at the bottom and its maximum at the top. Touches are
 * reported to an OnVerticalSeekBarChangeListener.
 */
public class VerticalSeekBar extends SeekBar
{
	public interface OnVerticalSeekBarChangeListener
	{
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnVerticalSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnVerticalSeekBarChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The bar is laid out as a horizontal one of swapped size, then drawn rotated.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		// Moves the thumb, which the rotated bar does not do by itself.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (listener != null)
					listener.onStartTrackingTouch(this);
				trackTouch(event);
				break;

			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;

			case MotionEvent.ACTION_UP:
				trackTouch(event);
				setPressed(false);
				if (listener != null)
					listener.onStopTrackingTouch(this);
				break;

			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (listener != null)
					listener.onStopTrackingTouch(this);
				break;
		}

		return true;
	}

	private void trackTouch(MotionEvent event)
	{
		// The top of the view is the maximum.
		int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
		progress = Math.max(0, Math.min(getMax(), progress));

		setProgress(progress);

		if (listener != null)
			listener.onProgressChanged(this, progress, true);
	}
}
