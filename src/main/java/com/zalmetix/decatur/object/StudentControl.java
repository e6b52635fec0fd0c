/*
 * A student-side RemoteControl that never allows remote control and chooses how this device shares
 * its screen. The choice depends on the Android version and on whether a signed utilities
 * component is installed, and if so how old it is. startScreenShare records the pipe URI and
 * interval in inherited fields, then tries the utilities service first and falls back to native
 * capture when that service does not start.
 */
package com.zalmetix.decatur.object;

import android.content.Context;

import com.zalmetix.appverify.SignedAppUtils;
import com.zalmetix.decatur.CoreInterfaceable;

public class StudentControl extends RemoteControl
{
    public StudentControl(CoreInterfaceable obj, Context ctx, ScreenCapture capture, CoreEncryption encryption, Class<?> nativeService)
    {
        super(obj, ctx, capture, encryption, nativeService);
    }

    @Override
    public boolean canDoControl(Context ctx)
    {
        // Remote control of the student device is always refused.
        return false;
    }

    // 0: not supported, 1: legacy utils capture, 2: utils or native capture
    @Override
    public int getScreenSharingMode(Context ctx)
    {
        int result = 2;

        // From Nougat on the answer is always 2. Before Nougat, an installed utilities component
        // with a legacy version gives 1. Every other pre-Nougat case gives 2 on Lollipop or later
        // and 0 below it. For example, a Marshmallow device with no utilities component gets 2,
        // and a KitKat device with no utilities component gets 0.
        if (isHigherOrEqualToNougat())
        {
            result = 2;
        }
        else
        {
            if (SignedAppUtils.findComponent(ctx) != null)
            {
                int utilsVersion = SignedAppUtils.getUtilsVersion(ctx);
                if (mCoreEncryption.isLegacyUtils(utilsVersion) == true)
                {
                    result = 1;
                }
                else
                {
                    if (isHigherOrEqualToLollipop())
                    {
                        result = 2;
                    }
                    else
                    {
                        result = 0;
                    }
                }
            }
            else
            {
                if (isHigherOrEqualToLollipop())
                {
                    result = 2;
                }
                else
                {
                    result = 0;
                }
            }
        }

        return result;
    }

    @Override
    public boolean startScreenShare(Context ctx, String pfu, final int interval)
    {
        boolean res = false;

        mPipeUri = pfu;
        mInterval = interval;

        // The utilities service is tried first. Legacy capture starts only when that service
        // started and reports a legacy version.
        res = startUtilsService(ctx);

        if (res)
        {
            int utilsVersion = SignedAppUtils.getUtilsVersion(ctx);

            if (mCoreEncryption.isLegacyUtils(utilsVersion))
            {
                startLegacyUtilsCapture(ctx);
            }
        }
        else
        {
            // Native capture is the fallback when the utilities service did not start, and only on
            // Lollipop or later.
            if (isHigherOrEqualToLollipop())
            {
                startNativeScreenCapture(ctx);
            }
        }

        // Reports success if the utilities service started, or if the device is Lollipop or later
        // even when nothing was started here.
        return res || isHigherOrEqualToLollipop();
    }
}
