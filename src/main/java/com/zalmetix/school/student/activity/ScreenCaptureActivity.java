/*
 * Asks the system for screen-capture permission when first created and, once the user grants it,
 * passes the returned result code and intent to the running service's ScreenCapture object, then
 * closes itself. The granted result is kept in fields and written to the saved state, so a
 * recreated instance restores it instead of showing the prompt again.
 */
package com.zalmetix.school.student.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ScreenCapture;
import com.zalmetix.library.common.activity.TrackingActivity;
import com.zalmetix.school.student.service.NativeService;

@TargetApi(21)
public class ScreenCaptureActivity extends TrackingActivity
{
    private int resultCode;
    private Intent resultData;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 100 is the request code passed to startActivityForResult in onCreate; results for any
        // other code only reach finish below.
        if (requestCode == 100)
        {
            if (resultCode == RESULT_OK)
            {
                this.resultCode = resultCode;
                this.resultData = data;

                NativeService ns = NativeService.getInstance();
                // If the service or its capture object is absent, the grant stays only in the
                // fields and capture does not start.
                if (ns != null)
                {
                    ScreenCapture sc = ns.getScreenCapture();
                    if (sc != null)
                    {
                        sc.start(resultCode, data);
                    }
                }
            }
            else
            {
                Log.w("ScreenCaptureActivity", "User cancelled screen capture.");
            }
        }

        // Runs after every result, whether granted, cancelled or unrelated, so the activity never
        // stays open once the prompt returns.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // A non-null bundle means the activity is being recreated, so no second prompt is
        // launched; missing keys give 0 and null.
        if (savedInstanceState != null)
        {
            resultCode = savedInstanceState.getInt("result_code");
            resultData = savedInstanceState.getParcelable("result_data");
        }
        else
        {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Nothing is saved before a grant, which leaves a restored instance with null data.
        if (resultData != null)
        {
            outState.putInt("result_code", resultCode);
            outState.putParcelable("result_data", resultData);
        }
    }
}
