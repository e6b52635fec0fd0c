/*
 * Logs each Fragment lifecycle callback under the concrete class's simple name when logging is
 * enabled, and runs onLayoutFinished once the activity content has been laid out. onCreate creates
 * the Handler and records the starting orientation. Both onCreateView and onOrientationChanged
 * register a one-shot global layout listener on android.R.id.content, which posts onLayoutFinished
 * to that Handler. Because the Handler is created in onCreate, which the Fragment lifecycle runs
 * before onCreateView, it exists before any listener can fire. onConfigurationChanged calls
 * onOrientationChanged only when the orientation value really differs from the stored one.
 */
package com.zalmetix.library.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalmetix.decatur.log.Log;

/**
 * Base fragment that logs lifecycle calls when logging is enabled, and calls onLayoutFinished
 * once the activity content has been laid out.
 */
public abstract class LoggingFragment extends Fragment
{
    /**
     * Set once in the constructor and returned by getLogTag for every log line.
     */
    private String tag;
    /**
     * Baseline for orientation checks, first taken in onCreate and then updated in
     * onConfigurationChanged.
     */
    private int orientation;
    /**
     * Bound to the thread that runs onCreate; it stays null until then, and scheduleLayoutCallback
     * and subclasses post work through it.
     */
    public Handler handler;

    /**
     * Schedules onLayoutFinished once the activity content has been laid out
     * @param savedInstanceState The saved instance state
     */
    private void scheduleLayoutCallback(final Bundle savedInstanceState)
    {
        // Only when the fragment is attached to an activity
        if (this.isAdded())
        {
            // getActivity() is non-null here because isAdded() was checked just above.
            final View view = getActivity().findViewById(android.R.id.content);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removed on its first call, so each scheduling gives exactly one
                    // onLayoutFinished rather than one per later layout pass.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Posted so that onLayoutFinished runs after the current layout pass instead
                    // of inside it.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Passes the bundle captured at scheduling time, which is null when
                            // scheduled from onOrientationChanged.
                            onLayoutFinished(savedInstanceState);
                        }
                    });
                }
            });
        }
    }

    /**
     * Called when the fragments UI is finished
     */
    protected void onLayoutFinished(Bundle savedInstanceState)
    {
        // The default only logs; overrides such as OrderedBroadcastFragment call super and then
        // mark their own state.
        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onLayoutFinished()");
        }
    }

    /**
     * Called when the orientation of the application has been changed
     *
     * @param orientation The new orientation
     */
    public void onOrientationChanged(int orientation)
    {
        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onOrientationChanged(" + orientation + ")");
        }

        // No saved state exists for a rotation, so null is passed, and a fresh layout listener is
        // registered for the new layout.
        this.scheduleLayoutCallback(null);
    }

    /**
     * Called when the back key is pressed
     */
    public boolean onBack()
    {
        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onBack()");
        }
        // False means the back press is not consumed here.
        return false;
    }

    public LoggingFragment()
    {
        super();

        // getClass() returns the runtime subclass, so each concrete fragment logs under its own
        // class name.
        tag = getClass().getSimpleName();
    }

    public String getLogTag()
    {
        return tag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onActivityCreated() with Activity " + getActivity().getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onActivityResult("+requestCode+", "+resultCode+", "+data+")");
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onAttach() to " + context.getClass().getSimpleName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onConfigurationChanged("+newConfig+")");
        }

        // The change is logged before super is called.
        super.onConfigurationChanged(newConfig);

        // Only an actual orientation change calls onOrientationChanged; other configuration
        // changes are only logged.
        if (this.orientation != getResources().getConfiguration().orientation)
        {
            // Stores the new value first, so a repeated configuration change with the same
            // orientation does not notify again.
            this.orientation = getResources().getConfiguration().orientation;
            onOrientationChanged(getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onCreate()");
        }

        // The no-argument Handler uses the current thread's Looper, so posted work runs on the
        // thread that called onCreate.
        handler = new Handler();
        this.orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onCreateView(inflater, container, " + savedInstanceState + ")");
        }

        // Scheduled for each new view, so onLayoutFinished runs once per view's first layout.
        this.scheduleLayoutCallback(savedInstanceState);
        // Returns the base Fragment result; DrawerFragment calls this for the logging and
        // scheduling and builds its own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onDestroy()");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onDestroyView()");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onDetach()");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onPause()");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onResume()");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onSaveInstanceState()");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onStart()");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (Log.isLoggingEnabled()) {
            Log.d(getLogTag(), "onStop()");
        }
    }
}
