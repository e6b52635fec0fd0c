/*
 * Holds the splash screen until three flags are all true: the native service has started, at least
 * a second has passed, and the download dialog has closed or been skipped. Each path sets its flag
 * while holding the activity's monitor and calls proceedIfReady, which posts launchNextScreen to
 * the handler once all three are set. launchNextScreen then shows a product warning if the
 * transport is connected, or opens SinglePaneActivity on either the connected or the sign-in
 * screen. Whether the download dialog appears is a shared preference that defaults to true and is
 * cleared each time the dialog is shown.
 */
package com.zalmetix.school.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.activity.AppState;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.service.NativeWrappingService;
import com.zalmetix.school.student.dialogs.DownloadDialog;
import com.zalmetix.school.student.dialogs.ProductWarningDialog;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ConnectedFragment;
import com.zalmetix.school.student.ui.SignInFragment;

public class SplashActivity extends AppState
{
    protected Handler handler;
    private boolean timerDone = false;
    private boolean serviceReady = false;
    private boolean dialogDone = false;

    /**
     * The preference is cleared before launching, so later starts skip the dialog unless something
     * sets it back to true; the result comes back to onActivityResult as request code 6.
     */
    public static void showDownloadDialog(Activity a)
    {
        setShowDownloadDialog(a, false);
        Intent dialogIntent = new Intent(a, DialogActivity.class);
        dialogIntent.setAction(DownloadDialog.class.getCanonicalName());
        a.startActivityForResult(dialogIntent, 6);
    }

    /**
     * The preference file and the key are both named "showDownloadDialog"; apply saves the change
     * asynchronously.
     */
    public static void setShowDownloadDialog(Context c, boolean value)
    {
        SharedPreferences pref =
                c.getApplicationContext().getSharedPreferences("showDownloadDialog", Context.MODE_PRIVATE);

        Editor e = pref.edit();
        e.putBoolean("showDownloadDialog", value);
        e.apply();
    }

    public static boolean shouldShowDownloadDialog(Context c)
    {
        // By default the dialog is shown.
        SharedPreferences pref =
                c.getApplicationContext().getSharedPreferences("showDownloadDialog", Context.MODE_PRIVATE);

        return pref.getBoolean("showDownloadDialog", true);
    }

    /**
     * Called from the service start callback, the timer thread, onActivityResult and onResume; the
     * lock makes the three flags be read together, and the post moves the launch onto the thread
     * that created the handler in onCreate.
     */
    private void proceedIfReady()
    {
        synchronized (this)
        {
            if (serviceReady && timerDone && dialogDone)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        launchNextScreen();
                    }
                });
            }
        }
    }

    protected void launchNextScreen()
    {
        // Guards against a launch posted after this activity has already finished or been sent to
        // another screen.
        if (!isFinishing())
        {
            if (!(NativeService.getInstance() == null))
            {
                try
                {
                    // A connected transport leads to the warning dialog instead; its result,
                    // request code 0, stops the service and closes the app.
                    if (NativeService.getInstance().isTransportConnected() == true)
                    {
                        Log.w("SplashActivity", "native service - transport aborted");

                        // isActive keeps repeated launches from stacking a second warning dialog.
                        if (!ProductWarningDialog.isActive)
                        {
                            Intent dialogIntent =
                                    new Intent(NativeService.getInstance(), DialogActivity.class);
                            dialogIntent.setAction(ProductWarningDialog.class.getCanonicalName());
                            startActivityForResult(dialogIntent, 0);
                        }

                    }
                    else
                    {
                        NativeService.AutoSignIn asi = NativeService.getAutoSignInConfig();

                        Intent i = new Intent(this, SinglePaneActivity.class);

                        // Order of choice: a connected control session opens the connected screen;
                        // otherwise an auto sign-in config with auto start signs in if needed and
                        // also opens it; everything else opens sign-in.
                        if (NativeService.getControlSession() != null
                                && NativeService.getControlSession().isSessionConnected())
                        {
                            i.setAction(ConnectedFragment.class.getCanonicalName());
                        }
                        else if (asi != null && NativeService.isAutoStart())
                        {
                            if (!NativeService.getInstance().getStudent().isSignedIn())
                            {
                                NativeService.getInstance().getStudent().signIn(asi);
                            }

                            i.setAction(ConnectedFragment.class.getCanonicalName());
                        }
                        else
                        {
                            i.setAction(SignInFragment.class.getCanonicalName());
                        }

                        startActivity(i);
                        finish();
                    }
                }
                catch (CoreMissingException e)
                {
                    // A missing core ends the splash without opening any screen.
                    Log.e(e);
                    finish();
                }
            }
            else
            {
                Log.e("SplashActivity", "No Service - finishing");
                finish();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code counts as done, so dismissing or cancelling the download dialog still
        // lets the launch go ahead.
        if (requestCode == 6)
        {
            synchronized (this)
            {
                dialogDone = true;
                proceedIfReady();
            }
        }
        else if (requestCode == 0)
        {
            // requestStop reports back asynchronously and its listener only logs, so the activity
            // finishes at once without waiting.
            NativeWrappingService.requestStop(new NativeWrappingService.StopListener()
            {
                @Override
                public void onStopped()
                {
                    Log.w("SplashActivity", "native service stopped - stopping the app");
                }
            });
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_splash);

        // A launcher MAIN intent arriving while this activity is not its task's root just closes
        // the extra splash, leaving the task's existing screens in front.
        if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN))
        {
            finish();
        }
        else
        {
            launched = true;

            handler = new Handler();

            // Start service if necessary, or proceed directly.

            if (!NativeService.isRunning())
            {
                NativeService.startServiceRestartable(this.getApplicationContext(),
                        new NativeWrappingService.StartListener()
                        {
                            @Override
                            public void onStarted()
                            {
                                synchronized (SplashActivity.this)
                                {
                                    serviceReady = true;
                                    // When the dialog is shown, dialogDone is set later by
                                    // onActivityResult rather than here.
                                    if (shouldShowDownloadDialog(SplashActivity.this))
                                    {
                                        showDownloadDialog(SplashActivity.this);
                                    }
                                    else
                                    {
                                        dialogDone = true;
                                        proceedIfReady();
                                    }
                                }
                            }
                        }, NativeService.class);

                // Keep the splash screen up for at least a second.

                new Thread()
                        {
                            @Override
                            public void run()
                            {

                                try
                                {
                                    // If interrupted, the exception is logged and timerDone is
                                    // still set, so the wait can be shorter than a second.
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e)
                                {
                                    Log.e(e);
                                }

                                synchronized (SplashActivity.this)
                                {
                                    timerDone = true;
                                    proceedIfReady();
                                }

                            }
                        }.start();
            }
            else
            {
                // With the service already running no flag waits and nothing is posted here; the
                // onResume that follows onCreate performs the launch.
                dialogDone = true;
                timerDone = true;
                serviceReady = true;
            }
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Skipped while the download dialog is visible so its result drives the launch; every
        // other resume retries.
        if (!isFinishing() && !DownloadDialog.visible)
        {
            proceedIfReady();
        }
    }
}
