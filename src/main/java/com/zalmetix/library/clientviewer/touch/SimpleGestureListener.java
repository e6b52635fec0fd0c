package com.zalmetix.library.clientviewer.touch;

import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.clientviewer.activity.AbstractSurfaceViewActivity;

/**
 * 
 * Handles the screen view when a single gesture is interpreted  
 * 
 */
class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** The activity owning this listener */
	private AbstractSurfaceViewActivity activity;
	
	/** The long press event that is still held */
	private MotionEvent pendingEvent = null;
	
	/** Radius passed to the long press indicator, 150dp */
	private int dragRadius;
	
	/**
	 * Constructor
	 */
	public SimpleGestureListener(AbstractSurfaceViewActivity activity) {		
		this.activity = activity;
		// 150 dp in pixels, e.g. 300 at density 2.
		this.dragRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.activity.getResources().getDisplayMetrics());
	}
	
	/**
	 * Hides the long press overlay
	 */
	private void dismissOverlay(){
		if (activity.getLongPressIndicator().getVisibility() == View.VISIBLE)
			activity.getLongPressIndicator().hideIndicator();
	}
	
	/**
	 * Determines of a MotionEvent is the finger/mouse going up
	 * @param event
	 * @return true if the finger is going up
	 */
	private boolean isUpEvent(MotionEvent event){
		// The full action value is compared, so pointer-up events of extra fingers match none of
		// these and go to moveMouse.
		return event.getAction() == MotionEvent.ACTION_UP || 
				event.getAction() == MotionEvent.ACTION_CANCEL || 
					event.getAction() == MotionEvent.ACTION_OUTSIDE;
	}
	
	/**
	 * Determines of a MotionEvent is the finger/mouse going down
	 * @param event
	 * @return true if the finger is going down
	 */
	private boolean isDownEvent(MotionEvent event){
		return event.getAction() == MotionEvent.ACTION_DOWN;
	}
	
	/**
	 * Gets the X coordinate from a MotionEvent
	 * May be subclassed to translate virtual screen coordinates
	 * @param event
	 * @return X value
	 */
	public float getEventX(MotionEvent event){
		return event.getX();
	}
	
	/**
	 * Hides the long press overlay and checks if a long press is still held
	 * @return true if a long press event is pending
	 */
	public boolean hasPendingPress(){
		// Hides the overlay even when no press is pending.
		dismissOverlay();
		return this.pendingEvent != null;
	}
	
	/**
	 * Gets the Y coordinate from a MotionEvent
	 * May be subclassed to translate virtual screen coordinates
	 * @param event
	 * @return Y value
	 */
	public float getEventY(MotionEvent event){
		return event.getY();
	}
	
	/**
	 * Simulates a right click
	 */
	public void sendPendingRightClick(){
		activity.getMouseDevice().sendRightClick();
		// With the pending press cleared, the later finger-up sends no button release.
		pendingEvent = null;

	}
	
	/**
	 * Moves the mouse in response to a movement MotionEvent 
	 * @param event
	 */
	public void moveMouse(MotionEvent event){
		// While a long press is held, the indicator follows the finger.
		if (pendingEvent != null){
			activity.getLongPressIndicator().setPosition(getEventX(event), getEventY(event), this.dragRadius);
			activity.getLongPressIndicator().invalidate();
			activity.getMouseDevice().sendMouseMove((int)getEventX(event), (int)getEventY(event));
		}
			activity.getMouseDevice().sendMouseMove((int)getEventX(event), (int)getEventY(event));
	}
	
	/**
	 * Completes MotionEvent response
	 * * Handles button raise event
	 * @param event
	 */
	public void releasePress(MotionEvent event){
			if (pendingEvent != null){
			// Button state 0 ends the press that onLongPress began with state 1.
			activity.getMouseDevice().sendMouseEvent(getEventX(event), getEventY(event), HciDevice.MOUSE_UP);
			pendingEvent = null;
		}
			// The overlay is hidden on every up event, pending press or not.
			dismissOverlay();
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		try {
			activity.getMouseDevice().sendMouseMove((int)getEventX(e), (int)getEventY(e));
			// Two left clicks at the tap point act as a double click.
			activity.getMouseDevice().sendLeftClick();
			activity.getMouseDevice().sendLeftClick();
		} catch (CoreMissingException e1) {
			Log.e("SimpleGestureListener", "Exception on single tap - finishing", e1);
			activity.finish();
		}
		return super.onDoubleTap(e);
	}
	

	@Override
	public void onLongPress(MotionEvent event) {
		Log.d("SimpleGestureListener", "onLongPress");
		// Only whether this field is null is read.
		this.pendingEvent = event;
		try {
			// The button stays down until releasePress or sendPendingRightClick clears the press.
			activity.getMouseDevice().sendMouseEvent(getEventX(event), getEventY(event), HciDevice.MOUSE_LEFT);
		} catch (CoreMissingException e) {
			Log.e("SimpleGestureListener", "Exception on single tap - finishing", e);
			activity.finish();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Scrolling only hides the overlay; movement is sent from onTouch.
		dismissOverlay();		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		try {
			// The countdown runs only when the control mode is not 1. It uses the system
			// long-press timeout so that it ends when onLongPress fires.
			if(activity.getCoreView().getControlMode() != CoreView.CONTROL_MODE_WATCH)
			{
				this.activity.getLongPressIndicator().setPosition(getEventX(event), getEventY(event), this.dragRadius);	
				this.activity.getLongPressIndicator().showIndicator(ViewConfiguration.getLongPressTimeout());
			}
		} catch (CoreViewMissingException e) {
			Log.e(e);
		} catch (CoreMissingException e) {
			Log.e(e);
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		try {
			activity.getMouseDevice().sendMouseMove((int)getEventX(event), (int)getEventY(event));
			activity.getMouseDevice().sendLeftClick();
		} catch (CoreMissingException e) {
			Log.e("SimpleGestureListener", "Exception on single tap - finishing", e);
			activity.finish();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (isUpEvent(event))
				releasePress(event);
			else if (isDownEvent(event))
				onDown(event);
			else
				moveMouse(event);
		} catch (CoreMissingException e) {
			Log.e("SimpleGestureListener", "Exception on single tap - finishing Activity", e);
			activity.finish();
		}
		
		return true; // We consumed the event 
	}

}
