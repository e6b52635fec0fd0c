/*
 * Listener for the surface-view viewer activity that ties its lifecycle to NativeService. It holds
 * the CoreView the activity hands over through setCoreView and destroys it when the activity
 * finishes. When the viewer pauses and no screen-share overlay is active, it shows the overlay and
 * starts a background thread. After nine seconds that thread keeps relaunching the viewer every
 * five seconds while the shared activity instance stays paused. On resume the overlay is removed
 * after a short delay, and startShow builds the session bundle and launches
 * ShowSurfaceViewActivity from the service.
 */
package com.zalmetix.decatur.object;

import android.content.Intent;
import android.os.Bundle;

import com.hp.cm.student.R;
import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;
import com.zalmetix.library.clientviewer.activity.ShowSurfaceViewActivity;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.service.NativeService;

public class BasicShowInterface implements BasicSurfaceViewActivity.ActivityListener {

    private CoreView mCoreView;

    /**
     * Destroys the held view before dropping the reference; calling it again with no view held
     * only resets the field to null.
     */
    public void clearCoreView() {
        if (mCoreView != null) {
            mCoreView.destroy();
        }
        mCoreView = null;
    }

    @Override
    public CoreInterfaceable getCoreMod() {
        return NativeService.getInstance();
    }

    @Override
    public void onClientDisconnected() {

    }

    @Override
    public void onError() {
        // Shows the incompatible-display toast first, then tells the control session that the show
        // has ended.
        NativeService.getInstance().showToastResource(R.string.theDisplayYouAreTryingToViewIsIncompatibleWithThisDevice);
        NativeService.getControlSession().onNotificationShowEnd();
    }

    @Override
    public void onFinished() {
        // Clearing the static listener detaches this object from the activity class before the
        // view is destroyed.
        BasicSurfaceViewActivity.listener = null;

        clearCoreView();

        System.gc();
    }

    public CoreView getCoreView() {
        return mCoreView;
    }

    @Override
    public void setCoreView(CoreView core) {
        mCoreView = core;
    }

    @Override
    public void onPause(final int session) {
        Log.d("BasicShowInterface", "onPause() - locking");
        // The overlay and retry thread are started only when no overlay is already active;
        // otherwise a pause does nothing beyond logging.
        if (!NativeService.getInstance().isScreenShareOverlayActive()) {
            NativeService.getInstance().showOverlayWithPermission(true);
            new Thread() {
                // Set only by this thread, once the activity is no longer paused; it is the loop's
                // only exit.
                private volatile boolean stopRetrying = false;

                @Override
                public void run() {
                    try {
                        // Waits 9000 ms first, giving the activity a chance to resume by itself
                        // before any relaunch.
                        Thread.sleep(1000 * 9);
                    } catch (Exception e) {
                    }
                    // If the activity is gone or has resumed after the wait, the overlay is
                    // removed instead of retrying.
                    if (BasicSurfaceViewActivity.instance != null && BasicSurfaceViewActivity.instance.isPaused()) {
                        while (!stopRetrying) {
                            if (BasicSurfaceViewActivity.instance != null && BasicSurfaceViewActivity.instance.isPaused()) {
                                // Relaunches the viewer once per round, 5000 ms apart, for as long
                                // as the shared activity instance reports paused.
                                startShow(session);
                            } else {
                                stopRetrying = true;
                            }

                            try {
                                Thread.sleep(1000 * 5);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        NativeService.getInstance().stopOverlay();
                    }
                }
            }.start();

        }
    }

    @Override
    public void onResume() {
        Log.d("BasicShowInterface", "onResume() - unlocking");
        // Removes the overlay 500 ms after resume; the finally block runs it even if the sleep is
        // interrupted.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                } finally {
                    NativeService.getInstance().stopOverlay();
                }
            }
        }.start();
    }

    public void startShow(int session) {
        System.gc();

        Bundle bundle = ClientViewerPanel.createBundle(session);
        // The bundle built for the session gets flag 0 before it is attached to the intent as
        // extras.
        ClientViewerPanel.setBundleFlag(bundle, 0);

        Intent viewerIntent = new Intent(NativeService.getInstance(), ShowSurfaceViewActivity.class);
        // The intent is started from the service rather than an activity, so Android requires the
        // new-task flag to launch it.
        viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewerIntent.putExtras(bundle);
        NativeService.getInstance().startActivity(viewerIntent);
    }
}
