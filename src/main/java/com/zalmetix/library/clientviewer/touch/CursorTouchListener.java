package com.zalmetix.library.clientviewer.touch;

import android.view.MotionEvent;
import android.view.View;

import com.zalmetix.library.clientviewer.activity.AbstractSurfaceViewActivity;
import com.zalmetix.library.clientviewer.view.CursorView;

/**
 * Touch event handler for cursor activities 
 * 
 */
class CursorTouchListener extends SimpleGestureListener {

	/**
	 * Reports the on-screen cursor position instead of the finger position, and moves the cursor
	 * by the finger's displacement.
	 */
	private CursorView cursorView;
	private float lastX;
	private float lastY;
	
	public CursorTouchListener(AbstractSurfaceViewActivity activity, CursorView cursorView) {
		super(activity);
		this.cursorView = cursorView;
	}
	
	/**
	 * Gets the location of the cursor
	 */
	@Override
	public float getEventX(MotionEvent event) {
		return this.cursorView.getCursorX();
	}
	
	/**
	 * Gets the location of the cursor
	 */
	@Override
	public float getEventY(MotionEvent event) {
		return this.cursorView.getCursorY();
	}

	/**
	 * Updates the translated position of the cursor
	 */
	@Override
	public void moveMouse(MotionEvent event) {
		// lastX/lastY hold the previous event's finger position, so this moves the cursor by the
		// finger movement since that event. Before any event they are 0.
		this.cursorView.moveCursorBy(event.getX()-lastX, event.getY()-lastY);
		super.moveMouse(event);
	}
	
	/**
	 * Handles TouchEvents
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The base handling must run before lastX/lastY are overwritten, or the delta in moveMouse
		// would be zero.
		boolean ret = super.onTouch(v, event);
		lastX = event.getX();
		lastY = event.getY();
		return ret;
	}

	
}
