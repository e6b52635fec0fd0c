/*
 * Keeps per-session view settings across pauses. onPause snapshots view mode, control mode, colour
 * depth and selected monitor into a Bundle keyed by session token, and once the core is attached,
 * attachTouchListener applies any stored snapshot back to the core view. The map is static, so a
 * snapshot outlives the activity instance and is reused by a later one with the same token in the
 * same process.
 */
package com.zalmetix.library.clientviewer.activity;

import android.os.Bundle;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.clientviewer.view.CoreSurfaceView;

import java.util.HashMap;

public class ViewConfigActivity extends AbstractSurfaceViewActivity {

    private static HashMap<Integer, Bundle> savedConfigs = new HashMap<Integer, Bundle>();

    private void restoreConfiguration() {
        Bundle savedConfig = savedConfigs.get(session.getToken());
        if (savedConfig != null) {
            // -1 marks a key that was not stored, and each such setting is skipped; the others are
            // applied in order until one throws, which logs and abandons the rest.
            int vm = savedConfig.getInt("viewMode", -1);
            int cmode = savedConfig.getInt("controlMode", -1);
            int colorMode = savedConfig.getInt("colorMode", -1);
            int selectedMon = savedConfig.getInt("selectedMonitor", -1);

            try {
                if (vm != -1) {
                    coreView.setViewMode(vm);
                }
                if (cmode != -1) {
                    coreView.setControlMode(cmode);
                }
                if (colorMode != -1) {
                    coreView.setColorDepth(colorMode);
                }
                if (selectedMon != -1) {
                    coreView.setSelectedMonitor(selectedMon);
                }

            } catch (Exception e) {
                Log.e("SurfaceViewActivity", "Exception occured setting Temp Configuration");
            }
        }
    }

    @Override
    protected void attachTouchListener(CoreSurfaceView csc) {
        super.attachTouchListener(csc);
        // Restoring runs after the superclass call because the core view is set up there.
        restoreConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nothing is saved without a core view; each pause overwrites the previous snapshot for
        // the same token.
        if (coreView != null) {
            try {
                Bundle config = new Bundle();
                config.putInt("viewMode", coreView.getViewMode());
                config.putInt("controlMode", coreView.getControlMode());
                config.putInt("colorMode", coreView.getColorDepth());
                config.putInt("selectedMonitor", coreView.getSelectedMonitor());
                savedConfigs.put(session.getToken(), config);

            } catch (NullPointerException e) {
                Log.w("ClientRemoveViewActivity", "Exception interacting with Core onPause(): " + Log.getStackTrace(e));
            } catch (CoreMissingException e) {
                Log.e(e);
            }
        }
    }
}
