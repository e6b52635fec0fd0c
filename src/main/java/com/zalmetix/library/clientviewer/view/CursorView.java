package com.zalmetix.library.clientviewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the pointer of cursor mode: an arrow whose tip is the cursor position, which touch moves
 * by the finger's movement and which stays inside the view.
 */
public class CursorView extends View
{
	private float cursorX = -1;
	private float cursorY = -1;

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path arrow = new Path();

	public CursorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		fill.setColor(Color.WHITE);
		fill.setStyle(Paint.Style.FILL);
		outline.setColor(Color.BLACK);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(2);

		// Tip at the origin.
		arrow.moveTo(0, 0);
		arrow.lineTo(0, 34);
		arrow.lineTo(9, 26);
		arrow.lineTo(16, 40);
		arrow.lineTo(21, 38);
		arrow.lineTo(14, 24);
		arrow.lineTo(25, 24);
		arrow.close();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The cursor starts in the middle of the view.
		if (cursorX < 0)
		{
			cursorX = w / 2f;
			cursorY = h / 2f;
		}
	}

	public float getCursorX()
	{
		return cursorX;
	}

	public float getCursorY()
	{
		return cursorY;
	}

	public void moveCursorBy(float dx, float dy)
	{
		cursorX = Math.max(0, Math.min(getWidth() - 1, cursorX + dx));
		cursorY = Math.max(0, Math.min(getHeight() - 1, cursorY + dy));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.save();
		canvas.translate(cursorX, cursorY);
		canvas.drawPath(arrow, fill);
		canvas.drawPath(arrow, outline);
		canvas.restore();
	}
}
