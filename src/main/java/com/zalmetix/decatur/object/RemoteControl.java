package com.zalmetix.decatur.object;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalmetix.appverify.SignedAppUtils;
import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.school.student.activity.ScreenCaptureActivity;

/**
 * Shares this device's screen with the tutor, through the signed utils add-on or, from Lollipop,
 * through the platform's screen capture. Subclasses decide what they offer.
 */
public abstract class RemoteControl extends CoreInterfaceObject
{
    protected String mPipeUri;
    protected int mInterval;
    protected CoreEncryption mCoreEncryption;

    private Context mContext;
    private ScreenCapture mScreenCapture;

    /**
     * nativeService, the app's service class, is not used here.
     */
    public RemoteControl(CoreInterfaceable obj, Context ctx, ScreenCapture capture, CoreEncryption encryption, Class<?> nativeService)
    {
        super(obj);
        mContext = ctx;
        mScreenCapture = capture;
        mCoreEncryption = encryption;
    }

    public abstract boolean canDoControl(Context ctx);

    public abstract int getScreenSharingMode(Context ctx);

    public abstract boolean startScreenShare(Context ctx, String pipeUri, int interval);

    protected boolean isHigherOrEqualToLollipop()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    protected boolean isHigherOrEqualToNougat()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Starts the utils add-on's service with the core's credential. False when the add-on is not
     * installed or will not start.
     */
    protected boolean startUtilsService(Context ctx)
    {
        ComponentName utils = SignedAppUtils.findComponent(ctx);
        if (utils == null)
        {
            return false;
        }

        Intent intent = mCoreEncryption.createIntent(SignedAppUtils.getUtilsVersion(ctx));
        intent.setComponent(utils);
        return ctx.startService(intent) != null;
    }

    /**
     * Legacy utils capture only once they are given the pipe and the interval.
     */
    protected void startLegacyUtilsCapture(Context ctx)
    {
        Intent intent = new Intent();
        intent.setComponent(SignedAppUtils.findComponent(ctx));
        intent.putExtra("PIPE", mPipeUri);
        intent.putExtra("INTERVAL", mInterval);
        ctx.startService(intent);
    }

    /**
     * Asks the user for the capture grant; ScreenCaptureActivity hands it to the ScreenCapture.
     */
    protected void startNativeScreenCapture(Context ctx)
    {
        mScreenCapture.setPipe(mPipeUri, mInterval);
        Intent intent = new Intent(ctx, ScreenCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Ends the share: stops the utils service, if any, and releases the capture grant.
     */
    public void stopScreenShare()
    {
        ComponentName utils = SignedAppUtils.findComponent(mContext);
        if (utils != null)
        {
            mContext.stopService(new Intent().setComponent(utils));
        }
        mScreenCapture.stop();
    }

    @Override
    public void destroy()
    {
        stopScreenShare();
    }
}
