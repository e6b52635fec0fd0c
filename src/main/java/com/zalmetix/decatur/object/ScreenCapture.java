package com.zalmetix.decatur.object;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.zalmetix.decatur.CoreInterfaceable;

/**
 * Keeps the screen-capture grant that ScreenCaptureActivity gets from the user. MediaProjection
 * needs API level 21.
 */
@TargetApi(21)
public class ScreenCapture extends CoreInterfaceObject
{
    private Context mContext;
    private MediaProjection mProjection;

    public ScreenCapture(CoreInterfaceable coreInterface, Context context)
    {
        super(coreInterface);
        mContext = context;
    }

    /**
     * Takes the grant from the permission prompt's result.
     */
    public void start(int resultCode, Intent data)
    {
        MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mProjection = manager.getMediaProjection(resultCode, data);
    }

    /**
     * Releases the grant, if one is held.
     */
    public void stop()
    {
        if (mProjection != null)
        {
            mProjection.stop();
            mProjection = null;
        }
    }

    @Override
    public void destroy()
    {
        stop();
    }
}
