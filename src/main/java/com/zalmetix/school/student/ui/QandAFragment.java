/*
 * Base for fragments shown during a question-and-answer session. It closes the activity when the
 * service, control session or QandASession is missing, and again when the session reports it has
 * finished. While resumed, it listens to the session and holds a receiver that consumes the
 * time-running-out broadcast. Both are registered in onResume and removed in onPause.
 */
package com.zalmetix.school.student.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.school.student.service.NativeService;

public abstract class QandAFragment extends SessionContentFragment implements QandASession.QandASessionListenable
{
    protected QandASession questionAndAnswer;

    @Override
    protected void populateActionBar(ActionBar bar)
    {
        super.populateActionBar(bar);

        if(NativeService.getInstance() == null || NativeService.getControlSession() == null)
        {
            this.getActivity().finish();
            return;
        }

        // The session is kept in questionAndAnswer for subclasses, and a missing one closes the
        // activity.
        questionAndAnswer = NativeService.getControlSession().getQuestionAndAnswer();

        if(questionAndAnswer == null)
        {
            this.getActivity().finish();
            return;
        }

    }

    @Override
    public void onAnswerVisibilityChanged(final boolean enabled)
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if(questionAndAnswer != null)
            questionAndAnswer.removeSessionListener(this);

        if(isAdded())
        {
            try
            {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, for example when onResume skipped registration; the
                // exception is logged as a warning.
                this.getActivity().unregisterReceiver(mTimeIsRunningOutReceiver);
            }
            catch(IllegalArgumentException e)
            {
                Log.w("QandAAncestor", "Could not unregister mTimeIsRunningOutReceiver");
            }
        }
    }

    @Override
    public void onQandASessionFinished()
    {
        this.getActivity().finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(!isActivityFinishing())
        {
            // Skipped once the activity is finishing, for example after populateActionBar found
            // the session missing.
            questionAndAnswer = NativeService.getControlSession().getQuestionAndAnswer();

            if(questionAndAnswer != null)
            {
                questionAndAnswer.addSessionListener(this);
            }

            IntentFilter filter = new IntentFilter("com.zalmetix.school.student.QandATimeIsRunning");
            // Priority 2 places this receiver ahead of receivers at the default priority of 0.
            filter.setPriority(2);

            if(isAdded())
                this.getActivity().registerReceiver(mTimeIsRunningOutReceiver, filter);
        }
    }

    private BroadcastReceiver mTimeIsRunningOutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
              // Aborting stops the ordered broadcast from reaching lower-priority receivers while
              // this fragment is resumed.
              this.abortBroadcast();
        }
    };
}
