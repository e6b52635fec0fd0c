/*
 * Drives one remote view through a core module: it gets a view token, registers the renderer
 * thread, attaches the view to a session and exposes the view's tagged settings. Callers request
 * lifecycle changes with moveToState, which posts work to the GL thread handler. On that thread
 * recurseToNextState walks the numbered states upward, and performState runs the matching step.
 * Each step records its state through setLifecycleState, which also tells the optional
 * CoreViewLifecycleListener. The color depth, control mode and monitor setters write a tag and
 * then post updateView, which reaches the core only while the recorded state is
 * LIFECYCLE_START_VIEW.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreView extends CoreInterfaceObject {
	
	public static final int VIEW_MODE_FIXED 			= 2;
	public static final int VIEW_MODE_SCALEDTOFIT 		= 1;
	public static final int VIEW_MODE_PROPORTIONAL		= 0;
	
	public static final int COLOR_DEPTH_HIGH 			= 0;
	public static final int COLOR_DEPTH_2	 			= 1;
	public static final int COLOR_DEPTH_16 				= 2;
	public static final int COLOR_DEPTH_256 			= 3;
	
	/**
	 * CONTROL_MODE_NONE is the fallback value getControlMode passes to getTaggedInt.
	 */
	public static final int CONTROL_MODE_SHARE			= 0;
	public static final int CONTROL_MODE_WATCH 			= 1;
	public static final int CONTROL_MODE_CONTROL 		= 2;
	public static final int CONTROL_MODE_NONE			= -1;
	
	/**
	 * The values 0 to 6 give the order in which recurseToNextState performs the steps.
	 * LIFECYCLE_DEATTACH_FROM_SESSION and LIFECYCLE_INIT are below that range, so a walk starting
	 * at 0 never performs them.
	 */
	public static final int LIFECYCLE_REGISTER_THREAD 			= 0;
	public static final int LIFECYCLE_CREATE_VIEW 				= 1;
	public static final int LIFECYCLE_ATTATCH_TO_SESSION 		= 2;
	public static final int LIFECYCLE_START_VIEW 				= 3;
	public static final int LIFECYCLE_STOP_VIEW 				= 4;
	public static final int LIFECYCLE_CLOSE_VIEW 				= 5;
	public static final int LIFECYCLE_UNREGISTER_THREAD 		= 6;
	public static final int LIFECYCLE_DEATTACH_FROM_SESSION 	= -5;
	public static final int LIFECYCLE_INIT 						= -1;
	
	/**
	 * Receives the view's invalidation and error notifications. Only one listener is held, and
	 * addViewListener replaces it.
	 */
	protected ViewListenable mListener;
	private CoreViewLifecycleListener mLifecycleListener;
	/**
	 * Session that attachViewToSession links the view token to.
	 */
	private int mSessionToken = -1;
	/**
	 * Decides whether createView gets its token from acceptView or from createView.
	 */
	private boolean mIsShow = false;
	/**
	 * Last state recorded by setLifecycleState. recurseToNextState performs only the states above
	 * it.
	 */
	private int mCurrentLifecycleState = LIFECYCLE_INIT;
	/**
	 * Registered with the core as the renderer thread; moveToState, forceUpdate, setViewScale and
	 * setWidthHeight post their work to it.
	 */
	private CoreModImpl.Handler mGLThreadHandler;
	


    /**
     * Stores the session, handler and show flag only. No core call happens until moveToState is
     * called.
     */
    public CoreView(CoreInterfaceable _core,
                    CoreModImpl.Handler _glThreadHandler,
                    int _sessionToken,
                    boolean _isShow) {
        super(_core);
        mGLThreadHandler = _glThreadHandler;
        mSessionToken = _sessionToken;
        mIsShow = _isShow;
    }

    /**
     * Takes a view token the caller already has. If it is not -1, createView returns early without
     * recording LIFECYCLE_CREATE_VIEW. The recorded state then stays at LIFECYCLE_REGISTER_THREAD,
     * and the walk goes on to attach this token to the session.
     */
    public CoreView(CoreInterfaceable _core,
    		CoreModImpl.Handler _glThreadHandler, 
    		int sessionToken, 
    		int viewToken,
    		boolean isShow) {
    	this(_core,_glThreadHandler, sessionToken, isShow);
    	mToken = viewToken;
    }
    
   
    private void attachViewToSession() {
        log("attachView(" + mToken + ", " + mSessionToken + ")");
        getCoreMod().attachView(mToken, mSessionToken);
        setLifecycleState(LIFECYCLE_ATTATCH_TO_SESSION);
    }
    

    private void closeView() {
        log("closeView(" + mToken + ")");
        getCoreMod().closeView(mToken);
        setLifecycleState(LIFECYCLE_CLOSE_VIEW);
    }
    
    private void createView() {
    	// The code treats -1 as "no view". Any other token, including one given to the
    	// constructor, is kept, and no new view is requested.
    	if (mToken != -1) {
    		Log.d("CoreView", "CoreView has already been created");
    		return;
    	}

        try {

        	Log.d("CoreView", "createView(" + getUserId() + ", " + ", new Notifiable()");

            // Reads mListener each time a notification arrives, so a listener set after creation
            // still receives later notifications.
            Notifiable notifiable = new Notifiable() {
				
				@Override
				public void onNotification(int code, int errorCode, int token, int param) {
					// 6: view invalidated, 14: view error
					if (code == DecaturConstants.CN_VIEWINVALIDATED) {
						if (mListener != null) {
							mListener.viewInvalidated();
						}
					}
					else if(code == DecaturConstants.CN_RENDERERSTATUS) {
						if (mListener != null ) {
							// viewError receives the param argument, not errorCode.
							mListener.viewError(param);
						}
					}
				}
			};
			
            // A shown view takes its token from acceptView; any other view takes it from
            // createView.
            if (mIsShow) {
            	mToken = getCoreMod().acceptView(getUserId(), "", notifiable);
            }
            else {
            	mToken = getCoreMod().createView(getUserId(), "", notifiable);
            }

            
        } catch (Exception e) {
        	// Exceptions are logged, not thrown, so the walk in recurseToNextState carries on with
        	// mToken unchanged.
        	Log.e("CoreView", "Exception while creating View", e);
        }
        // Only a real token records LIFECYCLE_CREATE_VIEW. Otherwise the recorded state stays at
        // LIFECYCLE_REGISTER_THREAD, and recurseToNextState skips the steps that need a view.
        if (mToken != -1) {
        	setLifecycleState(LIFECYCLE_CREATE_VIEW);
        }
    }

    private void deattachViewFromSession() {
        log("detachView(" + mToken + ")");

        getCoreMod().detachView(mToken);
        setLifecycleState(LIFECYCLE_DEATTACH_FROM_SESSION);
    }

    /**
     * Posts updateView to the GL thread. A CoreMissingException raised there is printed, not
     * rethrown to the setter that asked for the update.
     */
    private void forceUpdate() {
    	mGLThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					updateView();
				} catch (CoreMissingException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Turns a state number into the name of its constant for logging. Any value outside the nine
     * lifecycle constants gives UNKNOWN_STATE.
     */
    private String getLifecycleStateFromInt(int state) {
        if (state == LIFECYCLE_INIT) {
            return "LIFECYCLE_INIT";
        } else if (state == LIFECYCLE_REGISTER_THREAD) {
            return "LIFECYCLE_REGISTER_THREAD";
        } else if (state == LIFECYCLE_ATTATCH_TO_SESSION) {
            return "LIFECYCLE_ATTATCH_TO_SESSION";
        } else if (state == LIFECYCLE_CREATE_VIEW) {
            return "LIFECYCLE_CREATE_VIEW";
        } else if (state == LIFECYCLE_START_VIEW) {
            return "LIFECYCLE_START_VIEW";
        } else if (state == LIFECYCLE_STOP_VIEW) {
            return "LIFECYCLE_STOP_VIEW";
        } else if (state == LIFECYCLE_CLOSE_VIEW) {
            return "LIFECYCLE_CLOSE_VIEW";
        } else if (state == LIFECYCLE_DEATTACH_FROM_SESSION) {
            return "LIFECYCLE_DEATTACH_FROM_SESSION";
        } else if (state == LIFECYCLE_UNREGISTER_THREAD) {
            return "LIFECYCLE_UNREGISTER_THREAD";
        } else {
            return "UNKNOWN_STATE";
        }
    }

    private void log(String s) {
        Log.d("CoreView", s);
    }

    /**
     * Runs the step that enters the given state. LIFECYCLE_INIT and values that are not lifecycle
     * constants run nothing.
     */
    private void performState(int state) {
        if (state == LIFECYCLE_INIT) {
        } else if ((state == LIFECYCLE_REGISTER_THREAD)) {
            registerThread();
        } else if ((state == LIFECYCLE_CREATE_VIEW)) {
            createView();
        } else if ((state == LIFECYCLE_ATTATCH_TO_SESSION)) {
            attachViewToSession();
        } else if ((state == LIFECYCLE_START_VIEW)) {
            startView();
        } else if ((state == LIFECYCLE_STOP_VIEW)) {
            stopView();
        } else if ((state == LIFECYCLE_CLOSE_VIEW)) {
            closeView();
        } else if ((state == LIFECYCLE_DEATTACH_FROM_SESSION)) {
            deattachViewFromSession();
        } else if ((state == LIFECYCLE_UNREGISTER_THREAD)) {
            unregisterThread();
        }
    }

    /**
     * Walks currentState upward toward targetState and performs each state that is above the one
     * last recorded. Each step reads the recorded state again after performState may have changed
     * it. For example, from LIFECYCLE_INIT to LIFECYCLE_START_VIEW it performs 0, 1, 2 and 3. From
     * LIFECYCLE_START_VIEW to LIFECYCLE_UNREGISTER_THREAD it performs 4, 5 and 6. If the view
     * could not be created, the walk goes from 1 straight to 6. A target below the recorded state
     * does nothing. Recursion depth is at most seven calls.
     */
    private void recurseToNextState(int targetState, int currentState) {
    	if( (targetState < mCurrentLifecycleState) || (targetState < currentState)) {
    		return;
    	}


        if (currentState > mCurrentLifecycleState) {
            performState(currentState);
        }
        // A view that could not be created is not attached, started, stopped or closed.
        if (currentState == LIFECYCLE_CREATE_VIEW && mToken == -1) {
            currentState = LIFECYCLE_CLOSE_VIEW;
        }
        recurseToNextState(targetState, currentState + 1);
    }


    /**
     * Registers mGLThreadHandler with the core as its renderer thread. This is the first step of a
     * walk that starts from LIFECYCLE_INIT.
     */
    private void registerThread() {
        log("registerThread(DecaturConstants.kRendererThread)");
        CoreModImpl.registerThread(getCoreMod(), DecaturConstants.kRendererThread, mGLThreadHandler);
        setLifecycleState(LIFECYCLE_REGISTER_THREAD);
    }

    /**
     * Records the state before telling the listener, so a listener that calls getLifecycleState
     * already sees the new state. LIFECYCLE_INIT and unknown values are recorded with no callback.
     */
    private void setLifecycleState(int state) {
        mCurrentLifecycleState = state;

            if (mLifecycleListener != null) {
                if (state == LIFECYCLE_REGISTER_THREAD) {
                    mLifecycleListener.registerThread();
                } else if (state == LIFECYCLE_CREATE_VIEW) {
                    mLifecycleListener.createView();
                } else if (state == LIFECYCLE_ATTATCH_TO_SESSION) {
                    mLifecycleListener.attachViewToSession();
                } else if (state == LIFECYCLE_START_VIEW) {
                    mLifecycleListener.startView();
                } else if (state == LIFECYCLE_STOP_VIEW) {
                    mLifecycleListener.stopView();
                } else if (state == LIFECYCLE_CLOSE_VIEW) {
                    mLifecycleListener.closeView();
                } else if (state == LIFECYCLE_DEATTACH_FROM_SESSION) {
                    mLifecycleListener.deattachViewFromSession();
                } else if (state == LIFECYCLE_UNREGISTER_THREAD) {
                    mLifecycleListener.unregisterThread();
                }
            }
    }

    /**
     * Makes no core call. It only records LIFECYCLE_START_VIEW, and that recorded state is what
     * lets updateView reach the core.
     */
    private void startView() {
        setLifecycleState(LIFECYCLE_START_VIEW);
    }

    /**
     * Records LIFECYCLE_STOP_VIEW with no core call; from this point updateView only logs an
     * error.
     */
    private void stopView() {
        setLifecycleState(LIFECYCLE_STOP_VIEW);

    }

    /**
     * Undoes registerThread. It is the highest numbered state, so a walk to it performs every step
     * still pending.
     */
    private void unregisterThread() {
        log("unregisterThread(DecaturConstants.kRendererThread)");
        CoreModImpl.unregisterThread(getCoreMod(), DecaturConstants.kRendererThread);
        setLifecycleState(LIFECYCLE_UNREGISTER_THREAD);
    }

    /**
     * Replaces any earlier listener. Passing null stops notifications from being forwarded.
     */
    public void addViewListener(ViewListenable listener) {
    	mListener = listener;
    }
    
	@Override
	public void destroy() {
		// A view that never got a token and registered no thread has nothing to stop, close or
		// unregister.
		if (mToken == -1 && mCurrentLifecycleState == LIFECYCLE_INIT) {
			return;
		}
		
		try {
            // Only posts the walk, so destroy returns before the view is stopped and closed and
            // the thread is unregistered.
            moveToState(LIFECYCLE_UNREGISTER_THREAD);
        } catch (Exception e1) {
            Log.e(e1);
        }
	
	}
	
    /**
     * The getters call the core directly on the caller's thread with no lifecycle check. Each log
     * line repeats the call together with its fallback value.
     */
    public int getColorDepth() {
        log("getTaggedInt(" + mToken + ", DecaturConstants.tagColorDepth, -1)");
        return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagColorDepth, -1);
    }

    public int getControlMode() {
        log("getTaggedInt(" + mToken + ", DecaturConstants.tagMode, -1)");
        // CONTROL_MODE_NONE equals -1, which matches the logged call.
        return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagMode, CONTROL_MODE_NONE);
    }

    /**
     * Gives the name of the recorded state, for example LIFECYCLE_START_VIEW after a walk to 3
     * that created a view.
     */
    public String getLifecycleState() {
        return getLifecycleStateFromInt(mCurrentLifecycleState);
    }
    
    public int getMonitorCount() {
        log("getTaggedInt(" + mToken + ", DecaturConstants.tagMonitorCount, -1)");
        return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagMonitorCount, -1);
    }
    
    public int getSelectedMonitor() { 
        log("getTaggedInt(" + mToken + ", DecaturConstants.tagMonitorSelection, 0)");
        return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagMonitorSelection, 0);
    }
    
    @Override
    public int getToken() {
        return mToken;
    }
    
    public int getViewMode() {
        log("getTaggedInt(" + mToken + ", DecaturConstants.tagFormat, -1)");
        return getCoreMod().getTaggedInt(mToken, DecaturConstants.tagFormat, -1);
    }
    
    /**
     * The walk runs later on the GL thread and always starts at LIFECYCLE_REGISTER_THREAD. States
     * already recorded are passed over, so two calls with LIFECYCLE_START_VIEW perform the steps
     * only once: the second walk reaches 4, which is above the target, and stops.
     */
    public void moveToState(final int state) {
        mGLThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (this) {
                    Log.d("CoreView", "Moving to state: " + getLifecycleStateFromInt(state) + " from " + getLifecycleStateFromInt(mCurrentLifecycleState));
                    try {
                        recurseToNextState(state, LIFECYCLE_REGISTER_THREAD);
                    } catch (CoreMissingException e) {
                    	Log.e(e);
                    }
                }
            }
        });
    }
    
    /**
     * The move and refit calls go straight to the core on the caller's thread with no lifecycle
     * check, and return whatever the core returns.
     */
    public int moveViewByXDelta(float delta) {
        return getCoreMod().moveViewByXDelta(mToken, delta);
    }


    public int moveViewByYDelta(float delta) {
        return getCoreMod().moveViewByYDelta(mToken, delta);
    }
    
    public void moveViewPosition(float x, float y) {
        getCoreMod().moveViewPosition(mToken, x, y);
    }

    public void resizeView() {
        getCoreMod().refitView(mToken);
    }
    
    /**
     * Sends the action to tokenTo, not to this view's token. If the put fails, the empty JSON
     * object is still sent.
     */
    public void sendCtrlAltDelete(int tokenTo) {
        JSONObject o = new JSONObject();

        try {
            o.put("Action", DecaturConstants.kCtrlAltDel);
        } catch (JSONException e) {
            Log.e(e);
        }

        getCoreMod().invokeAction(tokenTo, o.toString());

    }


    /**
     * Writes the tag on the calling thread and then posts a refresh to the GL thread. The refresh
     * only logs an error unless the view is started.
     */
    public void setColorDepth(int colorDepth) {
        log("setTaggedInt(" + mToken + ", DecaturConstants.tagColorDepth, " + colorDepth + ")");
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagColorDepth, colorDepth);
        forceUpdate();
    }


    public void setControlMode(int mode) {
        log("setTaggedInt(" + mToken + ", DecaturConstants.tagMode, " + mode + ")");
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagMode, mode);
        forceUpdate();
    }


    public void setLifecycleListener(CoreViewLifecycleListener listener) {
        mLifecycleListener = listener;
    }

    public void setSelectedMonitor(int monitor) {
        log("setTaggedInt(" + mToken + ", DecaturConstants.tagMonitorSelection, " + monitor + ")");
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagMonitorSelection, monitor);
        forceUpdate();
    }


    /**
     * Writes the format tag without posting an update, unlike setColorDepth.
     */
    public void setViewMode(int mode) {
        log("setTaggedInt(" + mToken + ", DecaturConstants.tagFormat, " + mode + ")");
        getCoreMod().setTaggedInt(mToken, DecaturConstants.tagFormat, mode);
    }
    
    /**
     * Applies the scale on the GL thread. A CoreMissingException there is logged and dropped, so
     * the caller sees no error.
     */
    public void setViewScale(final float scaleX, final float scaleY, final float scaleZ) {
    	
    	mGLThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					getCoreMod().setViewScale(mToken, scaleX, scaleY, scaleZ);
				} catch (CoreMissingException e) {
					Log.e(e);
				}
			}
		});
    }

    /**
     * Width and height are written in one posted task, width first, so no other task on that
     * thread runs between the two writes.
     */
    public void setWidthHeight(final int width, final int height) {

        mGLThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    log("setTaggedInt(" + mToken + ", DecaturConstants.tagWidth, " + width + ")");
                    getCoreMod().setTaggedInt(mToken, DecaturConstants.tagWidth, width);

                    log("setTaggedInt(" + mToken + ", DecaturConstants.tagHeight, " + height + ")");
                    getCoreMod().setTaggedInt(mToken, DecaturConstants.tagHeight, height);
                } catch (CoreMissingException e) {
                	Log.e(e);
                }

            }
        });
    }
    
    /**
     * Locks on this CoreView and reaches the core only in LIFECYCLE_START_VIEW. In any other
     * state, including before creation and after a stop, it logs and returns.
     */
    public void updateView() {
    	synchronized(this) {
			if( mCurrentLifecycleState == LIFECYCLE_START_VIEW) {
				getCoreMod().updateView(mToken);
			} else {
				Log.e("CoreView", "Tried to call UPDATE but View is currently in state " + getLifecycleStateFromInt(mCurrentLifecycleState));
			}
    	}
    }
    
    /**
     * Every callback has an empty body, so a subclass overrides only the steps it needs.
     * setLifecycleState calls each one right after recording the matching state.
     */
    public static class CoreViewLifecycleListener  {
        public void attachViewToSession() {
        }

        public void closeView() {
        }

        public void createView() {
        }

        public void deattachViewFromSession() {
        }

        public void registerThread() {
        }

        public void startView() {
        }

        public void stopView() {
        }

        public void unregisterThread() {
        }
    }
    
    /**
     * Receives the core notifications that the Notifiable built in createView forwards for this
     * view.
     */
    public interface ViewListenable {
    	public void viewError(int errorCode);
    	public void viewInvalidated();
    }
}
