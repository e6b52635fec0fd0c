package com.zalmetix.library.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.DialogActivityNonDismissable;
import com.zalmetix.library.common.ui.BundleUtils;

/**
 * Base for fragments that take part in an in-app ordered broadcast used to route redirects; the
 * first resumed fragment that handles a redirect consumes it.
 */
public abstract class OrderedBroadcastFragment extends DrawerFragment
{
    /**
     * The same action is used by sendRedirect and by the filter registered in onResume; if the two
     * differ, no fragment receives redirects.
     */
    private static String orderedBroadcastAction = "ORDERED_BROADCAST_RECEIVER";
    /**
     * Static, so it is shared by every instance. It holds a redirect that must wait for an
     * activity, and the next fragment to resume replays it and clears it.
     */
    public static Intent pendingIntent;
    /**
     * Volatile because onLayoutFinished writes it on the main thread while the thread started in
     * handleRedirect polls it.
     */
    private volatile boolean layoutFinished;
    private BroadcastReceiver orderedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String activity = BundleUtils.getActivity(intent.getExtras());
            String action = BundleUtils.getAction(intent.getExtras());
            boolean restart = BundleUtils.getRestart(intent.getExtras());

            // Result code 0 marks the redirect as consumed. The final receiver in sendRedirect
            // treats any other code, including the initial -1, as a failure. Aborting keeps
            // lower-priority receivers from handling the redirect again.
            if (handleRedirect(intent, activity, action, restart))
            {
                setResultCode(0);
                abortBroadcast();
            }
        }
    };

    /**
     * Sends an ordered broadcast asking a registered fragment to perform the redirect
     * <p/>
     * A receiver that handles the redirect sets the result code to 0 and aborts the broadcast.
     * Otherwise the failure callback is run, or the application is relaunched.
     * @param context The context to send broadcast within
     * @param activity The name of the activity class to start, or empty
     * @param action The redirect action so the application knows which fragment to start
     * @param restart  If the activity should be finished after the redirect
     * @param extras The extras to pass to the intent
     */
    public static void sendRedirect(final Context context, final String activity, final String action, final boolean restart, final Bundle extras)
    {
        sendRedirect(context, activity, action, restart, extras, null, null);
    }

    /**
     * Sends an ordered broadcast asking a registered fragment to perform the redirect
     * <p/>
     * A receiver that handles the redirect sets the result code to 0 and aborts the broadcast.
     * Otherwise the application is relaunched.
     * @param context The context to send broadcast within
     * @param activity The name of the activity class to start, or empty
     * @param action The redirect action so the application knows which fragment to start
     * @param restart  If the activity should be finished after the redirect
     * @param extras The extras to pass to the intent
     * @param completionReceiver Not used by this implementation
     */
    public static void sendRedirect(final Context context, final String activity, final String action, final boolean restart, final Bundle extras, final BroadcastReceiver completionReceiver)
    {
        sendRedirect(context, activity, action, restart, extras, completionReceiver, null);
    }

    /**
     * Sends an ordered broadcast asking a registered fragment to perform the redirect
     * <p/>
     * A receiver that handles the redirect sets the result code to 0 and aborts the broadcast.
     * Otherwise the failure callback is run, or the application is relaunched if there is none.
     * @param context The context to send broadcast within
     * @param activity The name of the activity class to start, or empty
     * @param action The redirect action so the application knows which fragment to start
     * @param restart  If the activity should be finished after the redirect
     * @param extras The extras to pass to the intent
     * @param completionReceiver Not used by this implementation
     * @param onFailedRedirect Callback to executed if the redirect was not processed
     */
    public static void sendRedirect(final Context context, final String activity, final String action, final boolean restart, final Bundle extras, final BroadcastReceiver completionReceiver, final Runnable onFailedRedirect)
    {
        Intent orderedIntent = new Intent(orderedBroadcastAction);
        // Limiting the intent to this package keeps the broadcast inside the application.
        orderedIntent.setPackage(context.getPackageName());
        BundleUtils.putAction(extras, action);
        BundleUtils.putActivity(extras, activity);
        BundleUtils.putRestart(extras, restart);

        orderedIntent.putExtras(extras);
        // The final receiver runs after all other receivers, even when the broadcast was aborted.
        // With an initial code of -1, a broadcast that nobody handled reaches it as a failure.
        context.sendOrderedBroadcast(orderedIntent, null, new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent receiverIntent)
            {
                if (getResultCode() != 0)
                {
                    // With no callback, relaunchApp stores the broadcast intent itself, and
                    // onResume replays it after the launch activity starts.
                    if (onFailedRedirect != null)
                    {
                        onFailedRedirect.run();
                    }
                    else
                    {
                        // Arrange for restart on failed redirect
                        relaunchApp (receiverContext, receiverIntent, true);
                    }
                }
            }
        }, null, -1, null, null);
    }

    /**
     * Brings the application to the foreground using the launch activity
     * <p/>
     * The intent is kept so that it is processed once the fragment resumes
     */
    private static void relaunchApp(Context context, Intent intent, boolean newTask)
    {
        // Store the intent so that it can be kept until the Activity has been correctly setup
        OrderedBroadcastFragment.pendingIntent = intent;

        // getLaunchIntentForPackage returns null when the package has no launcher activity, so
        // this assumes one exists.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Start the launch activity as a main launcher entry
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Starting an activity from a non-activity context, such as this broadcast receiver, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (newTask)
        {
            // Brand new task and clear any activities that may still exist on the stack
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(launchIntent);
    }

    /**
     * Marks the layout as finished so that waiting dialog launches can proceed
     * @param savedInstanceState The saved instance state
     */
    @Override
    protected void onLayoutFinished(Bundle savedInstanceState)
    {
        super.onLayoutFinished(savedInstanceState);

        // This releases the thread in handleRedirect that waits before opening the dialog.
        layoutFinished = true;
    }

    /**
     * Called to handle script redirection
     *
     * @param scriptIntent The intent carrying the redirect extras
     * @param activity The name of the activity class to start, or empty
     * @param action The redirect action, optionally followed by "|" and a dialog action
     * @param restart If the activity should be finished after the redirect
     * @return true if the redirect was handled and the broadcast should be consumed
     */
    protected boolean handleRedirect(final Intent scriptIntent, String activity, String action, boolean restart)
    {
        // Redirects from the receiver and from onResume are handled one at a time for each
        // fragment.
        synchronized (this)
        {
            activity = (activity == null) ? "" : activity;
            action = (action == null) ? "" : action;
            String dialogAction = "";
            String fragmentAction = action;
            // The action format is "target|dialog". For example, "a.b.MainFragment|openDialog"
            // gives fragmentAction "a.b.MainFragment" and dialogAction "openDialog". Any pieces
            // after the second are ignored.
            if (action.contains("|"))
            {
                dialogAction = action.split("\\|")[1];
                fragmentAction = action.split("\\|")[0];
            }

            // A non-empty activity name takes priority. The named class is started with the full
            // action, including any "|" part, and fragment matching is skipped.
            if (!activity.equals(""))
            {
                try
                {
                    // Start the named activity with the redirect action
                    Class activityClass = Class.forName(activity);
                    Intent intent = new Intent(getActivity(), activityClass);
                    intent.setAction(action);

                    intent.putExtras((scriptIntent != null && scriptIntent.getExtras() != null) ? scriptIntent.getExtras() : new Bundle());
                    startActivity(intent);
                } catch (ClassNotFoundException e)
                {
                    // An unknown class name is only logged. The redirect still counts as handled
                    // unless restart is set.
                    Log.e(e);
                }
            } else
            {
                // The target fragment is matched by canonical class name. A match is always
                // consumed, and restart is ignored because of the early return.
                if (fragmentAction.equals(getClass().getCanonicalName()))
                {
                    if (dialogAction != null && !dialogAction.equals(""))
                    {
                        final String bAction = dialogAction;
                        new Thread()
                        {
                            @Override
                            public void run()
                            {

                                // Polls every 100 ms off the main thread until onLayoutFinished
                                // runs, so the dialog does not start before this fragment's layout
                                // is done.
                                while (!layoutFinished)
                                {
                                    try
                                    {
                                        this.sleep(100L);
                                    } catch (InterruptedException e)
                                    {
                                        Log.e(e);
                                    }
                                }

                                // The layout is finished, so the dialog can now be started
                                Intent intent = new Intent(getActivity(), DialogActivityNonDismissable.class);
                                intent.setAction(bAction);
                                intent.putExtras(scriptIntent.getExtras());
                                OrderedBroadcastFragment.this.startActivity(intent);
                            }
                        }.start();
                    }

                    return true;
                }

                if (!fragmentAction.equals(""))
                {
                    // Inside a dialog activity, the dialog is closed and false is returned, so the
                    // broadcast goes on to the fragment underneath.
                    if (getActivity() instanceof DialogActivity)
                    {
                        getActivity().finish();
                        return false;
                    }

                    Bundle extras = (scriptIntent != null && scriptIntent.getExtras() != null) ? scriptIntent.getExtras() : new Bundle();
                    // Keep the intent so that it is processed again when the fragment resumes
                    if (!dialogAction.equals(""))
                    {
                        // With a dialog part, the intent is kept so that the fragment resumed by
                        // launchAction replays it and opens the dialog.
                        OrderedBroadcastFragment.pendingIntent = scriptIntent;
                    }
                    // Only the fragment part: the host would open the dialog a second time.
                    ((BaseActivity) getActivity()).launchAction(fragmentAction, extras);
                }
            }

            // With restart, the activity finishes and false is returned, leaving the broadcast
            // unconsumed; the final receiver in sendRedirect may then run the failure path.
            if (restart)
            {
                if (!getActivity().isFinishing())
                {
                    getActivity().finish();
                }
                return false;
            } else
            {
                return true;
            }
        }
    }

    /**
     * Lets outside code be told of each new instance; onCreate calls it after super.
     */
    public interface CreatedListener
    {
        void onCreated(OrderedBroadcastFragment fragment);
    }

    /**
     * Static, so it holds a single listener for all instances.
     */
    public static CreatedListener createdListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (createdListener != null)
        {
            createdListener.onCreated(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // unregisterReceiver throws if the receiver is not registered; that case is ignored.
        try
        {
            getActivity().unregisterReceiver(orderedReceiver);
        } catch (Exception e)
        {
            // Unable to unregister
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Register with a priority so that the redirect is handled before lower priority receivers
        IntentFilter completionFilter = new IntentFilter();
        completionFilter.addAction(orderedBroadcastAction);
        completionFilter.setPriority(10);

        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other applications from delivering to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getActivity().registerReceiver(orderedReceiver, completionFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getActivity().registerReceiver(orderedReceiver, completionFilter);
        }

        // Process any redirect that was stored while the activity was not ready
        if (pendingIntent != null)
        {
            String activity = BundleUtils.getActivity(pendingIntent.getExtras());
            String action = BundleUtils.getAction(pendingIntent.getExtras());
            boolean restart = BundleUtils.getRestart(pendingIntent.getExtras());
            // The result is ignored. The stored intent is replayed once and cleared whether or not
            // it was handled, by whichever fragment resumes first. It is cleared before the replay,
            // which may store it again for the fragment that opens its dialog.
            Intent replay = pendingIntent;
            pendingIntent = null;
            handleRedirect(replay, activity, action, restart);
        }
    }
}
