/*
 * Drives rendering of a core view on a GL surface and passes surface events to the surrounding
 * activity. The renderer draws only on demand: each frame calls the core view's update, and a
 * frame is requested when the surface size changes or the view listener reports an invalidation.
 * Work meant for the GL thread goes through the handler from getGlHandler.
 */
package com.zalmetix.library.clientviewer.view;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CoreSurfaceView extends GLSurfaceView {

	private CoreView coreView;
	private SurfaceCreatedListener surfaceCreatedListener;
	private boolean surfaceCreated = false;
	
	/**
	 * Constructor, sets up the View
	 */
	public CoreSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderer();
	}
	
	/**
	 * Installs the renderer and then switches to on-demand drawing; GLSurfaceView accepts
	 * setRenderMode only after setRenderer.
	 */
	public void initRenderer(){
		this.setRenderer(new Renderer(){

			@Override
			public void onDrawFrame(GL10 arg0) {
				
				// Until setCoreView supplies a view, frames draw nothing.
				if (coreView != null) {
					try {
						coreView.updateView();
					}
					catch (CoreMissingException e) {
						Log.e(e);
					}
				}
			}

			@Override
			public void onSurfaceChanged(GL10 arg0, int width, int height) {
				Log.d("CoreSurfaceView", "onSurfaceChanged - width(" + getWidth() + "), height(" + getHeight() + ")");
				if (coreView != null) {
						// This callback runs on the GL thread.
						coreView.setWidthHeight(width, height);
					requestRender();
				}
				// The cast requires the context to be a BasicSurfaceViewActivity; any other
				// context throws here, and the exception is only logged.
				try {
					((BasicSurfaceViewActivity)getContext()).onResize(width, height);
				}
				catch (Exception e) {
					Log.e(e);
				}
			}

			@Override
			public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
				Log.d("CoreSurfaceView", "onSurfaceCreated()");
				// The listener runs before surfaceCreated is set, so while it runs the flag still
				// reads false.
				if (surfaceCreatedListener != null)
					surfaceCreatedListener.onSurfaceCreated();
				surfaceCreated = true;
			}

			
		});
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * Gets handler implementation that executes within View's OpenGLThread
	 * @return the new Handler
	 */
	public CoreModImpl.Handler getGlHandler(){
		// Each call returns a new handler, and each posted runnable runs on the GL thread in the
		// order it was queued.
		return new CoreModImpl.Handler(){

			@Override
			public void post(Runnable runnable) {
				queueEvent(runnable);
			}
			
		};
	}
	
	public SurfaceCreatedListener getOnSurfaceCreatedListener(){
		return surfaceCreatedListener;
	}
	
	public CoreView.ViewListenable getViewListener(){
		return new CoreView.ViewListenable(){

			@Override
			public void viewError(int code) {
				try {
					// The error code is ignored; if the shared listener call throws, the hosting
					// activity is finished instead.
					BasicSurfaceViewActivity.listener.onError();
				}
				catch (Exception e) {
					((Activity) getContext()).finish();
				}			
			}

			@Override
			public void viewInvalidated() {
				// With RENDERMODE_WHEN_DIRTY, this is what makes the core view's changes appear on
				// screen.
				requestRender();				
			}
			
		};
	}
	
	public void setCoreView(CoreView v){
		coreView = v;
	}
	
	public void setOnSurfaceCreatedListener(SurfaceCreatedListener listener){
		this.surfaceCreatedListener = listener;
	}
	
	public interface SurfaceCreatedListener {
		public void onSurfaceCreated();
	}
	
}
