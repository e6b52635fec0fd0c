/*
 * Hosts a remote session view on a CoreSurfaceView and drives its lifecycle. onCreate runs
 * initialise, which needs the static listener to be set first, builds the session from the intent
 * extras and waits for the surface. Once the surface exists, initialiseCore builds the shared
 * static CoreView, and its startView callback turns on touch input. onResume and onPause add and
 * remove the disconnect listener on the session. finish and onDestroy both call cleanUp, which
 * stops the CoreView and clears the static reference.
 */
package com.zalmetix.library.clientviewer.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.library.clientviewer.R;
import com.zalmetix.library.clientviewer.touch.ComplexGestureListener;
import com.zalmetix.library.clientviewer.util.Bundles;
import com.zalmetix.library.clientviewer.view.CoreSurfaceView;
import com.zalmetix.library.common.activity.TrackingActivity;
import com.zalmetix.library.ontouchfeedback.view.CountUpIndicator;

/***********************************************************************
 *
 * This is the Basic activity for the ClientViewerLibrary. This
 * Activity has no Keyboard Input.
 *
 ***********************************************************************/

public class BasicSurfaceViewActivity extends TrackingActivity implements View.OnTouchListener {

	/**
	 * Callbacks to the hosting app; the activity reads it from the static listener field and gets
	 * its core module from it.
	 */
	public interface ActivityListener{

		/** Apps may need to keep a reference to the CoreView */
		public void setCoreView(CoreView view);

		/** Returns the current Core reference */
		public CoreInterfaceable getCoreMod();

		/** Called when the Activity has finished */
		public void onFinished();

		public void onError();

		/** Client Disconnect */
		public void onClientDisconnected();

		/** Called from onPause with the token of the viewed session, to relaunch the show with */
		public void onPause(int coreToken);

		/** Called from onResume */
		public void onResume();
	}

	protected ImageView 				zoomImage;
	protected ImageView 				moveImage;
	protected ProgressBar			progressBar;

	protected CountUpIndicator		countUpLeft;
	protected CountUpIndicator		countUpRight;

	protected Handler					handler;
	/**
	 * Set in initialise and cleared in finish, so it is null before the activity starts and after
	 * it finishes.
	 */
	public static BasicSurfaceViewActivity	instance 	= null;
	/**
	 * Must be assigned before the activity is created; if it is null, initialise logs an error and
	 * finishes at once.
	 */
	public static ActivityListener	listener;

	/**
	 * Stays true from construction until the first onResume, and becomes true again on every
	 * onPause.
	 */
	private boolean				paused = true;

	protected CoreSurfaceView 	surfaceView;
	/**
	 * Static, so every instance of this activity shares one CoreView; cleanUp sets it back to
	 * null.
	 */
	protected static CoreView 	coreView;

	protected Session				session;

	/**
	 * A subclass may assign a different layout before initialise passes it to setContentView.
	 */
	protected int				layoutId = R.layout.page_view_basic;
	private ComplexGestureListener gestureListener;

	/**
	 * Surface View initialised. Create Core Objects
	 */
	private CoreSurfaceView.SurfaceCreatedListener surfaceCreated = new CoreSurfaceView.SurfaceCreatedListener()
	{
		@Override
		public void onSurfaceCreated() {
			initialiseCore();
			// The listener is cleared after the first callback, so a later surface creation does
			// not build a second CoreView.
			surfaceView.setOnSurfaceCreatedListener(null);
		}
	};

	private Session.ConnectStatusListenable connectStatusListener = new Session.ConnectStatusListenable()
	{
		@Override
		public void onDisconnected(Session session, int reason) {

			if(listener != null)
				listener.onClientDisconnected();

			// finish also calls listener.onFinished, so the listener gets the disconnect callback
			// first and then the finished callback.
			finish();
		}
	};

	private void initialiseCore() {

		Log.d("BasicSurfaceViewAct", "initialiseCore()");
		// initialise returns before the surface listener is attached when the listener is null, so
		// here the listener can be used without a check.
		coreView 	= new CoreView(listener.getCoreMod(), surfaceView.getGlHandler(), session.getToken(), allowInteraction());

		coreView.addViewListener(surfaceView.getViewListener());

		coreView.setLifecycleListener(new CoreView.CoreViewLifecycleListener() {
			@Override
			public void startView() {
				attachTouchListener(surfaceView);
				// The size is passed in startView rather than at construction, so the CoreView
				// gets the surface's laid-out width and height.
				coreView.setWidthHeight(surfaceView.getWidth(), surfaceView.getHeight());
				surfaceView.requestRender();
			}
		});

		surfaceView.setCoreView(coreView);
		coreView.moveToState(CoreView.LIFECYCLE_START_VIEW);
		
		// Send the listener the new core, e.g. for use elsewhere
		if(listener != null)
			listener.setCoreView(coreView);
	}

	public void selectMonitor(int pos)
	{
		// The handler belongs to the thread that ran initialise, which is the UI thread, so
		// showing the progress bar is queued there.
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The background thread only times how long the spinner shows; the monitor
					// switch below runs straight away and does not wait for the sleep.
					Thread.sleep(1500);

					handler.post(new Runnable() {
						@Override
						public void run()
						{
							progressBar.setVisibility(View.GONE);
						}
					});
				}
				catch (Exception e) {}
			}
		}.start();

		coreView.setSelectedMonitor(pos);
	}

	public void onResize(int width, int height) {
		
	}

	/**
	 * The lint suppression covers setSystemUiVisibility, which only runs when the version check
	 * below passes.
	 */
	@SuppressLint("NewApi")
	protected void initialise(final Bundle savedInstanceState)
	{
		setContentView(layoutId);

		if(listener == null)
		{
			Log.e("BasicSurfaceViewAct", "No interface has been attached to this view session");
			finish();
			return;
		}

		/** Dismisses a non-secure keyguard */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		instance	= this;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		handler					= new Handler();
		progressBar				= (ProgressBar)findViewById(R.id.progressBar);
		zoomImage				= (ImageView)findViewById(R.id.zoomImage);
		moveImage				= (ImageView)findViewById(R.id.moveImage);
		surfaceView				= (CoreSurfaceView)findViewById(R.id.surfaceView);

		countUpLeft				= (CountUpIndicator)findViewById(R.id.countUpLeft);
		countUpLeft.setOnFinishListener(new CountUpIndicator.OnFinishListener()
		{
			@Override
			public void onFinish() {
				try
				{
					// The second previousMonitor call runs after the switch. If the switch has
					// already taken effect, the indicator shows the one-based number of the
					// monitor that the next count-up would pick.
					selectMonitor(previousMonitor());
					countUpLeft.setDisplayNumber(previousMonitor() + 1);
				}
				catch(CoreMissingException e)
				{
					Log.e(e);
				}
			}
		});

		countUpRight				= (CountUpIndicator)findViewById(R.id.countUpRight);
		countUpRight.setOnFinishListener(new CountUpIndicator.OnFinishListener() {
			@Override
			public void onFinish() {
				try
				{
					selectMonitor(nextMonitor());
					countUpRight.setDisplayNumber(nextMonitor() + 1);
				}
				catch(CoreMissingException e)
				{
					Log.e(e);
				}
			}
		});

		gestureListener = new ComplexGestureListener(this);

		try
		{
			// If the intent extras cannot produce a Session, the error is logged and the activity
			// finishes.
			session		= new Session(listener.getCoreMod(), Bundles.pullSessionSetup(getIntent().getExtras()));
		}
		catch(Exception e)
		{
			Log.e(e);
			finish();
		}

		// Surface view needs to signal when it has been created. At this point it is safe to start
		// initialising core view, otherwise the surface view might not be able to attach its
		// listener.
		surfaceView.setOnSurfaceCreatedListener(surfaceCreated);
	}
	
	/**
	 * Wraps forward. For example, with 3 monitors and monitor 2 selected, 3 >= 3, so the method
	 * returns 0.
	 */
	public int nextMonitor()
	{
		int current = coreView.getSelectedMonitor();
		current++;
		
		if(current >= coreView.getMonitorCount())
			return 0;
		
		return current;
	}
	
	/**
	 * Wraps backward. With 3 monitors and monitor 0 selected, -1 becomes 2. With zero monitors,
	 * the method returns -1.
	 */
	public int previousMonitor()
	{
		int current = coreView.getSelectedMonitor();
		current--;
		
		if(current < 0)
			return coreView.getMonitorCount() - 1;
		
		return current;
	}
	
	/**
	 * Passed to the CoreView constructor; subclasses can override it to build a view with
	 * interaction turned off.
	 */
	protected boolean allowInteraction()
	{
		return true;
	}
	
	/**
	 * Called from the CoreView's startView callback, so touch events reach onTouch only after the
	 * view has started.
	 */
	protected void attachTouchListener(CoreSurfaceView surfaceView)
	{
		surfaceView.setOnTouchListener(this);
	}

	/**
	 * Posts to the handler, so it can be called from any thread.
	 */
	public void setZoomImageVisible(final boolean visible)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				zoomImage.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});

	}

	public void setMoveImageVisible(final boolean visible)
	{
		handler.post(new Runnable() {
			@Override
			public void run() {
				moveImage.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});

	}

	/**
	 * cleanUp runs before super.finish. Because onDestroy calls cleanUp again, the second call
	 * finds coreView null and only logs.
	 */
	@Override
	public void finish() {

		cleanUp();
		instance	= null;
		super.finish();

		if(listener != null)
			listener.onFinished();
	}

	public boolean isPaused() {
		return paused;
	}

	public CoreView getCoreView() throws CoreViewMissingException
	{
		if(coreView == null)
			throw new CoreViewMissingException();

		return coreView;
	}

	/**
	 * With an empty body, the default back action never closes the viewer.
	 */
	@Override
	public void onBackPressed() {
		// Hack to catch Back
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialise(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		paused							= true;

		// Disconnects that arrive while paused are not delivered here; onResume checks the
		// connection state instead.
		if(session != null)
			session.removeListener(connectStatusListener);

		// A non-null coreView means initialiseCore has already run, and that method used session,
		// so session is set here.
		if(listener != null && coreView != null)
			listener.onPause(session.getToken());
	}

	@Override
	protected void onResume() {

		super.onResume();
		paused	= false;

		// A missing or disconnected session finishes the activity on resume, unless it is already
		// finishing.
		if(session != null && session.isSessionConnected())
			session.addListener(connectStatusListener);
		else if(!isFinishing())
			finish();

		if(listener != null)
			listener.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the core view's token, if one exists, into the state bundle.
		if(coreView != null)
			Bundles.pushCoreToken(outState, coreView.getToken());
	}

	protected void cleanUp()
	{
		if(coreView != null)
		{
			Log.d("BasicSurfaceViewAct", "Cleaning Up...");

			surfaceView.setOnTouchListener(null);
			// The half-second sleep blocks the calling thread between the unregister request and
			// dropping the shared reference; an interrupt just ends the wait early.
			coreView.moveToState(CoreView.LIFECYCLE_UNREGISTER_THREAD);
			
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				
			}

			coreView	= null;

		}
		else
		{
			Log.d("BasicSurfaceViewAct", "CoreView is null - Can't clean up!");
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Only two-finger events get full gesture handling; every other pointer count only updates
		// the pinch state. The method returns true, so the view consumes every event.
		if(event.getPointerCount() == 2 )
		{
			gestureListener.onTouch(view, event);
		}
		else
		{
			gestureListener.updatePinch(event);

		}

		return true;
	}

	public CountUpIndicator getCountUpLeft() {
		return countUpLeft;
	}

	public CountUpIndicator getCountUpRight() {
		return countUpRight;
	}


}
