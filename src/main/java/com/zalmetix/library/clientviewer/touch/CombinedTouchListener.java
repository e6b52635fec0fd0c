package com.zalmetix.library.clientviewer.touch;

import android.os.Build;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.clientviewer.activity.AbstractSurfaceViewActivity;
import com.zalmetix.library.clientviewer.view.CursorView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Routes touch input. Mouse-source events go straight to the mouse device. Two-pointer events
 * either turn a held long press into a right click or go to the pinch listener. One-pointer events
 * go to the single-gesture listener. Every event is reported as consumed.
 */
public class CombinedTouchListener implements View.OnTouchListener {

	private AbstractSurfaceViewActivity activity;
	private GestureDetector gestureDetector;
	private SimpleGestureListener gestureListener;
	private ComplexGestureListener complexListener;
	private boolean twoFingerActive = false;
	
	private volatile boolean ignoreTouch;
	private Timer resetTimer;
		
	public CombinedTouchListener(AbstractSurfaceViewActivity activity, CursorView cursorView){
		this.activity = activity;
		if (cursorView == null)
			this.gestureListener = new SimpleGestureListener(this.activity);
		else
			this.gestureListener = new CursorTouchListener(this.activity, cursorView);
		this.gestureDetector = new GestureDetector(this.gestureListener);
		this.complexListener = new ComplexGestureListener(this.activity);
		
	}
	
	/**
	 * Starts a timer that stops ignoring touch events after 250 ms
	 */
	private void startIgnoreTimer(){
		resetTimer = new Timer();
		resetTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				ignoreTouch = false;				
			}}, 250);
	}
	
	
	/**
	 * Cancels timer ignoring touch events
	 */
	private void cancelIgnoreTimer(){
		if (resetTimer != null){
			resetTimer.cancel();
			resetTimer = null;
		}
	}
	
	/**
	 * Handles touch events from Mouse devices  
	 * @param event
	 * @return true if event is handled
	 */
	public boolean handleMouseEvent(MotionEvent event){
		boolean handled = false;
		// Check if this is a mouse event
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && event.getSource() == InputDevice.SOURCE_MOUSE){
			activity.getMouseDevice().sendMouseEvent((int)event.getX(), (int)event.getY(), event.getButtonState());
			handled = true;
		}
		return handled;
	}

	
	/**
	 * Handles touch events
	 * @param v
	 * @param event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (!handleMouseEvent(event)){
				int pointerCount = event.getPointerCount();
				// twoFingerActive is set only when a right click is sent. Later two-pointer events
				// are then skipped until a one-pointer event clears it. Without a pending press,
				// every two-pointer event reaches the pinch listener.
				if (pointerCount == 2 && !twoFingerActive){
					if (this.gestureListener.hasPendingPress()){
						this.gestureListener.sendPendingRightClick();
						twoFingerActive = true;
					}
					else
						complexListener.onTouch(v, event);
					// While the cursor is shown, one-pointer events are ignored until 250 ms after
					// the latest two-pointer event. Restarting the timer extends that window.
					if (activity.isCursorVisible()){
						if (!ignoreTouch){
							ignoreTouch = true;
							// The expired timer's thread is ended before a new one starts.
							cancelIgnoreTimer();
							startIgnoreTimer();
						}
						else {
							cancelIgnoreTimer();
							startIgnoreTimer();
						}
					}
				}
				else if (pointerCount == 1 && (!activity.isCursorVisible() || ignoreTouch == false)){
					twoFingerActive = false;
					gestureListener.onTouch(v, event);
				}
				this.gestureDetector.onTouchEvent(event);
				// The pinch listener resets on every event without exactly two pointers; its mode
				// and images are cleared only after a gesture has become a zoom or pan.
				if (pointerCount != 2)
					complexListener.updatePinch(event);
			}
		} catch (CoreMissingException e) {
			Log.e("CombinedTouchListener", "Exception on single tap - finishing", e);
			activity.finish();
		}
		return true;
	}

}
