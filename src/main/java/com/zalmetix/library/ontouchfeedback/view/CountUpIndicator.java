/*
 * Draws a pie wedge that grows with a TimerThread's value, placed between an underlay and an
 * overlay bitmap, with a number label. The android:text attribute chooses the left or right
 * variant: side, sweep direction and bitmaps. startCountUp creates and starts the timer, and its
 * callbacks post to the UI thread to show the view on start, redraw on each update and hide it on
 * end. onFinishListener is called when the count ends with a value of 180. stopCountUp interrupts
 * the timer and drops it, which also stops onDraw from painting.
 */
package com.zalmetix.library.ontouchfeedback.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.animation.TimerThread;
import com.zalmetix.library.animation.callback.AnimationCallback;
import com.zalmetix.library.ontouchfeedback.OnTouchFeedbackResources;

public class CountUpIndicator extends View {

	TimerThread countUpTimer;
	OnFinishListener onFinishListener;
	private Rect bitmapRectangle = null;
	private RectF rectangle = null;
	private float startAngle;
	private int sweepDirection;
	private int side;
	private Paint arcPaint, textPaint;
	private Bitmap overlayBitmap, underlayBitmap;
	private int displayNumber = 0;
	
	public CountUpIndicator(Context context,
			AttributeSet attrs) {
		super(context, attrs);

		// The attribute must be present. Values other than left or right leave side at 0 and both
		// bitmaps unset.
		String side = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","text");
		
		if( side.equalsIgnoreCase("left") ){
			// -90 degrees is twelve o'clock; a positive sweep runs clockwise, and the right side
			// uses -1 to run counterclockwise.
			this.startAngle = -90;
			this.sweepDirection = 1;
			this.side = 0;
			overlayBitmap = BitmapFactory.decodeResource(getResources(), OnTouchFeedbackResources.DrawableResources.monitor_switch_overlay_left);
			underlayBitmap = BitmapFactory.decodeResource(getResources(), OnTouchFeedbackResources.DrawableResources.monitor_switch_underlay_left);
		} else if( side.equalsIgnoreCase("right") ) {
			this.sweepDirection = -1;
			this.startAngle = -90;
			this.side = 1;
			overlayBitmap = BitmapFactory.decodeResource(getResources(), OnTouchFeedbackResources.DrawableResources.monitor_switch_overlay_right);
			underlayBitmap = BitmapFactory.decodeResource(getResources(), OnTouchFeedbackResources.DrawableResources.monitor_switch_underlay_right);
		}
		
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setColor(Color.WHITE);
		
		textPaint = new Paint();
		textPaint.setStyle(Style.FILL);       
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(22);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAntiAlias(true);
		
		// Starts hidden; onAnimationStart makes it visible.
		setVisibility(View.GONE);
	}

	public void startCountUp(){
		// A new timer is made only when there is none or the previous one has finished, so a call
		// during a count is ignored.
		if(countUpTimer == null|| countUpTimer.isFinished()){
			countUpTimer = new TimerThread( 0, 180, 750, 10);
			countUpTimer.setCallback(new CountUpAnimationCallback(){
				
				@Override
				public void onAnimationEnd() {
					// A stopped count has a null timer, and a count that did not reach 180 does
					// not report finish; the super call still hides the view.
					if(countUpTimer != null && countUpTimer.getValue()== 180){
						onFinishListener.onFinish();
					}
					super.onAnimationEnd();
				}

				@Override
				public void onAnimationUpdate(int startValue, int endValue) {
					((Activity)getContext()).runOnUiThread(new Runnable(){
						@Override
						public void run() {
							invalidate();
						}
					});
				}
			});
			countUpTimer.start();
		} 
	}
	
	public void stopCountUp(){
		if(countUpTimer != null){
			// Once the timer is cleared, onDraw draws nothing until the next start.
			countUpTimer.interrupt();
			countUpTimer = null;
		}
	}
	
	public boolean isCounting(){
		return countUpTimer != null && countUpTimer.isStarted() && !countUpTimer.isFinished();
	}
	
	public Rect getBitmapRectangle(){
		if( bitmapRectangle == null ){
			bitmapRectangle = new Rect( 0, 0,getWidth(),getHeight());
		}
		return bitmapRectangle;
	}
	
	public RectF getRectangle(){
		// The oval is twice the view's width, with its center near the left edge for side 0 and
		// near the right edge otherwise, so the wedge sweeps into the view. For example, with a
		// width of 100, the left oval spans -100 to 95, centered at -2.5.
		if( rectangle == null ){
			if( side == 0 ){
				rectangle = new RectF( -getWidth(), 5, getWidth() - 5, getHeight() - 5);
			} else {
				rectangle = new RectF( 5, 5, getWidth()*2, getHeight() - 5);
			}
		}
		return rectangle;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if( countUpTimer != null ){
			canvas.drawBitmap(underlayBitmap,null, getBitmapRectangle(),null);
	        // useCenter true gives a filled wedge. On the right side a value of 90 draws -90
	        // degrees, a quarter circle running counterclockwise from the top.
	        canvas.drawArc( getRectangle(), startAngle, sweepDirection*countUpTimer.getValue(), true, arcPaint );
			canvas.drawBitmap(overlayBitmap, null, getBitmapRectangle(),null);
			
			// The label sits at 1/10 of the width on the left side and 8/10 on the right; with a
			// width of 200 that is x = 20 or 160. The baseline is 8 px below the middle.
			int box_position = getWidth() / 10;
			int text_x_position;
			
		    if( side == 1 ){
		    	text_x_position = box_position * 8;
		    } else {
		    	text_x_position = box_position;
		    }
	
		    canvas.drawText( String.valueOf(displayNumber), text_x_position, (getHeight()/2 + 8), textPaint);
		}
		
	}
	
	class CountUpAnimationCallback extends AnimationCallback {
		@Override
		public void onAnimationStart() {
			((Activity)getContext()).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d("CountUpIndiator", "onAnimationStart()");
					setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onAnimationEnd() {
			((Activity)getContext()).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Log.d("CountUpIndiator", "onAnimationEnd()");
					setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Does not invalidate, so the new number appears on the next redraw.
	 */
	public void setDisplayNumber(int number) { 
		this.displayNumber = number;
	}
	
	public static interface OnFinishListener{
		public void onFinish();
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}
}
