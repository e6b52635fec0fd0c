/*
 * Receives the final result of an ordered broadcast. Unless the result code is RESULT_CANCELED, it
 * logs the requested activity and action, then brings this app forward through its own launch
 * intent.
 */
package com.zalmetix.school.student.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.ui.BundleUtils;

public class DefaultBroadcastReceiver extends BroadcastReceiver
{
    private void launchApp(Context context)
    {
        // The package's launch intent is given the MAIN action and LAUNCHER category, as a
        // home-screen launch would have.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(launchIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A receiver earlier in the order can set RESULT_CANCELED to prevent the launch.
        if (getResultCode() != Activity.RESULT_CANCELED)
        {
            Log.d("DefaultBroadcastRec", "mDefaultBroadcastActionReceiver(" + BundleUtils.getActivity(intent.getExtras()) + ", " + BundleUtils.getAction(intent.getExtras()) + ")");
            launchApp(context);
        }
    }
}
