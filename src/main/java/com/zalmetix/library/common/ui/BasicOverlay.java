/*
 * Keeps a list of views and attaches them all to the window manager, or removes them all, as one
 * set; overlayShown records which state the set is in. register stores each view's layout
 * parameters in its tag, and show reads them back from there.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.zalmetix.decatur.log.Log;

import java.util.Vector;

public class BasicOverlay {
    private WindowManager windowManager;
    private boolean overlayShown;
    private Vector<View> overlayViews = new Vector<>();

    public BasicOverlay(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void removeFromWindow(View view) {
        try {
            windowManager.removeView(view);
        } catch (IllegalArgumentException e) {
            Log.e("BasicOverlay", "View already removed");
        }
    }

    private void addToWindow(View view, WindowManager.LayoutParams layoutParams) {
        windowManager.addView(view, layoutParams);
    }

    protected WindowManager.LayoutParams createLayoutParams(int width, int height) {
        return new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
    }

    public void register(View view, WindowManager.LayoutParams layoutParams) {
        // The tag holds the layout parameters that show needs, so the view's tag must not be
        // reused elsewhere.
        view.setTag(layoutParams);
        overlayViews.add(view);
    }

    public boolean isOverlayShown() {
        return overlayShown;
    }

    public void show() {
        synchronized (this) {
            // Repeated show calls do nothing, and a view registered while shown is attached only
            // on the next show after a hide.
            if (!overlayShown) {
                for (View view : overlayViews) {
                    addToWindow(view, (WindowManager.LayoutParams) view.getTag());
                }
                overlayShown = true;
            }
        }
    }

    public void hide() {
        synchronized (this) {
            if (overlayShown) {
                for (View view : overlayViews) {
                    removeFromWindow(view);
                }
                overlayShown = false;
            }
        }
    }
}
