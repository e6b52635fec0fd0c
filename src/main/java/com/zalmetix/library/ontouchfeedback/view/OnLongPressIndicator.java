/*
 * Draws a ring arc that grows from twelve o'clock to a full circle over a given duration.
 * setPosition places square bounds centered on a point. showIndicator makes the view visible and
 * starts an ArcAnimation, whose applyTransformation updates currentSweep and invalidates. onDraw
 * strokes the arc twice, a wider black stroke under a narrower white one, which gives a dark
 * outline. hideIndicator hides the view and cancels the animation.
 */
package com.zalmetix.library.ontouchfeedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class OnLongPressIndicator extends View {

	public OnLongPressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int speedFactor = 1;
	float startSweep;
	float maxSweep;
	
	float currentSweep;
	private float left;
	private float top;
	private float size;
	ArcAnimation arcAnimation;
	
	private RectF getRectangle(){
		return new RectF(left, top, left + size, top + size );
	}
	
	public void hideIndicator(){
		setVisibility( View.GONE );
		if( arcAnimation != null ){
			arcAnimation.cancel();
			arcAnimation.reset();
		}
	}
	
	/**
	 * Centers a square of side size on the point; for the point (100, 100) with size 40, the
	 * bounds run from 80 to 120 on both axes.
	 */
	public void setPosition( float middle_x, float middle_y, float size ){
		this.left = middle_x - size/2;
		this.top = middle_y - size/2;
		this.size = size;
	}
	
	public void showIndicator( int animationDuration ){
		speedFactor = 1;
		setVisibility( View.VISIBLE );
		// Starts at -90 degrees (the top) and sweeps a full 360 degrees.
		arcAnimation = new ArcAnimation(-90, 360, animationDuration );
		startAnimation(arcAnimation);	
	}
	
	public class ArcAnimation extends Animation {
		
		/**
		 * Writes the outer view's startSweep and maxSweep fields, not fields of the animation.
		 */
		public ArcAnimation(int start, int toDegrees, long duration) {
			startSweep = start;
			maxSweep = toDegrees;
			setDuration( duration );
			setInterpolator(new LinearInterpolator());      
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear in time: with a duration of 1000 ms, the sweep is 90 degrees at 250 ms, since
			// speedFactor is always 1 here.
			currentSweep = maxSweep * interpolatedTime * speedFactor;

			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint shapePaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaintDark.setStyle(Style.STROKE);
		shapePaintDark.setStrokeCap(Cap.ROUND);
		shapePaintDark.setStrokeWidth(18);
		shapePaintDark.setColor(Color.BLACK);
				
		Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setStyle(Style.STROKE);
		shapePaint.setStrokeCap(Cap.ROUND);
		shapePaint.setStrokeWidth(15);
		shapePaint.setColor(Color.WHITE);
		
		RectF rect = getRectangle();
		
		/* First we draw the BG. */
		canvas.drawArc(rect, startSweep, currentSweep, false, shapePaintDark);
		/* Then we draw ON TOP (after)! */
		canvas.drawArc(rect, startSweep, currentSweep, false, shapePaint );		
	}
}
