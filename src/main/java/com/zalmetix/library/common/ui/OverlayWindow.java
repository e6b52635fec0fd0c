/*
 * Builds window layout parameters for an overlay, all with a transparent pixel format.
 * createLayoutParams yields a TYPE_PHONE window of the requested size, and createPhoneParams
 * yields the same window type sized to its content. createOverlayParams yields a full-screen
 * TYPE_SYSTEM_OVERLAY window laid out in screen coordinates.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

public class OverlayWindow extends BasicOverlay
{
    public OverlayWindow(Context context)
    {
        super(context);
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams(int width, int height)
    {
        return new PhoneLayoutParams(width, height);
    }

    protected WindowManager.LayoutParams createPhoneParams()
    {
        return new PhoneLayoutParams();
    }

    protected WindowManager.LayoutParams createOverlayParams()
    {
        return new OverlayLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
    
    private class OverlayLayoutParams extends WindowManager.LayoutParams
    {
        public OverlayLayoutParams(int width, int height)
        {
            super(width, height,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        }
    }

    private class PhoneLayoutParams extends WindowManager.LayoutParams
    {
        public PhoneLayoutParams()
        {
            this(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        public PhoneLayoutParams(int width, int height)
        {
            // Not touch-modal, so touches outside this window pass to the windows behind it, while
            // the watch flag still reports them here as outside events; the keyguard flag
            // dismisses a non-secure lock screen while the window shows.
            super(width, height,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSPARENT);
        }
    }
}
