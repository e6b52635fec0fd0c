package com.zalmetix.library.clientviewer.touch;

import android.view.MotionEvent;
import android.view.View;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;

/**
 * Two-pointer gesture handler. Each gesture adds centre movement and subtracts span change. Past
 * +threshold it becomes a pan, and past -threshold a zoom. It stays in that mode until updatePinch
 * resets it.
 */
public class ComplexGestureListener implements View.OnTouchListener {

	private BasicSurfaceViewActivity activity;
	private float threshold;
	private boolean panning = false;
	private boolean zooming = false;
	private PinchState pinch = null;
	private float accumulated = 0;

	/**
	 * Holds calculated information about the most recent touch event 
	 *
	 */
	private class PinchState {
		
		private float centerX = 0f;
		private float prevCenterX = 0f;
		private float centerY = 0f;
		private float prevCenterY = 0f;
		private float prevSpan = 0f;
		private float span = 0f;
		private int sampleCount = 0;
		
		public void update(MotionEvent event){
			sampleCount++;
			prevCenterX = centerX;
			prevCenterY = centerY;
			prevSpan = span;
			
			// The centre is the midpoint of the two pointers and the span is their distance. For
			// example, pointers at (0,0) and (30,40) give centre (15,20) and span 50.
			float l = Math.min(event.getX(0), event.getX(1));
			float r = Math.max(event.getX(0), event.getX(1));
			float length = r-l;
			centerX = l+(length/2);
			
			float t = Math.min(event.getY(0), event.getY(1));
			float b = Math.max(event.getY(0), event.getY(1));
			float height = b-t;
			centerY = t+(height/2);
			
			span = (float) Math.sqrt((length*length)+(height*height));
		}
		
		/**
		 * Deltas mean something only from the second sample on; the first sample is compared
		 * against the zero start values.
		 */
		public boolean hasTwoSamples(){
			return sampleCount >= 2;
		}
		
		public float getDeltaX(){
			return centerX-prevCenterX;
		}
		
		public float getDeltaY(){
			return centerY-prevCenterY;
		}
		
		public float getDeltaSpan(){
			return span-prevSpan;
		}
		
		public float getMoveDistance(){
			return (float) Math.sqrt(Math.pow(getDeltaX(), 2) + Math.pow(getDeltaY(),2)); 
		}
		
		public float getCenterX(){ return centerX; }
		public float getCenterY(){ return centerY; }
		/**
		 * Ratio of the current span to the previous one, e.g. 60 after 50 gives 1.2.
		 */
		public float getScale(){ return span/prevSpan; }
	}
	
	public ComplexGestureListener(BasicSurfaceViewActivity activity ){
		this.activity = activity;
		// 10 dp in pixels, e.g. 20 px at density 2.
		this.threshold = 10*activity.getResources().getDisplayMetrics().density;
		pinch = new PinchState();
	}

	/**
	 * Updates accumulated amount for translation and scale delta to compare with threshold
	 */
	private void checkZoomThreshold(){
		if (pinch.hasTwoSamples()){
			// Movement pushes toward pan and spread change pushes toward zoom. With threshold 20,
			// moves of 8 px with span changes of 1 px add 7 per event, so the third event reaches
			// 21 and starts panning.
			float translate = Math.abs(pinch.getMoveDistance()); 
			float scale = Math.abs(pinch.getDeltaSpan());
			accumulated += translate;
			accumulated -= scale;
			Log.v("ComplexGestureList", "translate: "+translate+", scale:"+scale+", cumm:"+accumulated);
			if (accumulated >= threshold)
				startPanning();
			else if (accumulated <= -threshold)
				startZooming();
		}
	}
	
	/**
	 * Handles initiation of pan mode. Sets up image notifications.
	 */
	private void startPanning(){
		panning = true;
		activity.setZoomImageVisible(false);
		activity.setMoveImageVisible(true);
	}
	
	/**
	 * Handles initiation of zoom mode. Sets up image notifications.
	 */
	private void startZooming(){
		zooming = true;
		activity.setZoomImageVisible(true);
		activity.setMoveImageVisible(false);
	}
	
	/**
	 * Applies the zoom parameters to the core view
	 */
	private void applyZoom(){
		try {
			activity.getCoreView().setViewScale(pinch.getScale(), pinch.getCenterX(), pinch.getCenterY());
		} catch (CoreViewMissingException e) {
			Log.e(e);
		}
	}
	
	/**
	 * Moves the view window to a new location 
	 */
	private void panView(){
		try {
			// The returned value is negated. With more than one monitor, a positive delta starts
			// the left counter showing previousMonitor()+1, and a negative one starts the right
			// counter showing nextMonitor()+1.
			int delta = -activity.getCoreView().moveViewByXDelta(pinch.getDeltaX());
			if(activity.getCoreView().getMonitorCount() > 1)
			{
				// Moving left stops a running left counter, and moving right stops a running right
				// counter.
				if(activity.getCountUpLeft().isCounting() && pinch.getDeltaX() < 0)
				{
					activity.getCountUpLeft().stopCountUp();

				}
				else if(activity.getCountUpRight().isCounting() && pinch.getDeltaX() > 0)
				{
					activity.getCountUpRight().stopCountUp();
				}
				if(delta > 0)
				{
					if(!activity.getCountUpLeft().isCounting())
					{
						Log.d("ComplexGestureList", "startAnimation");
						activity.getCountUpLeft().setDisplayNumber(activity.previousMonitor()+1);
						activity.getCountUpLeft().startCountUp();
					}
				}
				else if(delta < 0)
				{
					if(!activity.getCountUpRight().isCounting())
					{
						Log.d("ComplexGestureList", "startAnimation");
						activity.getCountUpRight().setDisplayNumber(activity.nextMonitor()+1);
						activity.getCountUpRight().startCountUp();
					}
				}
			}
			// Y is negated before it is passed, while X above is passed as is.
			activity.getCoreView().moveViewByYDelta(-pinch.getDeltaY());
		} catch (CoreViewMissingException e) {
			Log.e(e);
		}
	}
	
	/**
	 * Resets zoom and pan properties
	 * @param event
	 */
	public void updatePinch(MotionEvent event){
		// Every gesture starts with fresh samples and sum. The mode and its images are cleared
		// only once a gesture has become a zoom or pan.
		pinch = new PinchState();
		accumulated = 0;
		if (panning || zooming){
			panning = false;
			zooming = false;
			activity.getCountUpLeft().stopCountUp();
			activity.getCountUpRight().stopCountUp();
			activity.setZoomImageVisible(false);
			activity.setMoveImageVisible(false);
			try {
				// Any failure here is logged, so the reset above still holds.
				activity.getCoreView().resizeView();
			} catch(Exception e){
				Log.e(e);
			}
		}
	}
	
	/**
	 * Handles the touch event
	 * @param v
	 * @param event
	 * @return true if processed
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The sample is taken before the mode check, so the current mode acts on this event's
		// deltas.
		pinch.update(event);
		try {
			if (zooming)
				applyZoom();
			else if (panning)
				panView();
			else
				checkZoomThreshold();
		} catch (CoreMissingException e) {
			Log.e(e);	
		}
		return true; // We consumed the event 
	}

}
