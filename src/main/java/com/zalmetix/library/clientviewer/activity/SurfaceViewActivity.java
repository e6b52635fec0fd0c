/*
 * Top of the viewer activity chain: adds the startup tutorial overlay, forwards monitor selection
 * to the action-bar panel, and disconnects the session on cleanup for some launch modes. The
 * tutorial is shown on first creation when the "tutorialOnStartup" preference, which
 * TutorialFragment's checkbox writes, is true or missing. SurfaceViewListener is the type the
 * inherited listener must implement, since getViewListener and KeyboardAwareActivity cast it to
 * this interface.
 */
package com.zalmetix.library.clientviewer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.clientviewer.actionbar.TutorialFragment;
import com.zalmetix.library.clientviewer.util.LaunchMode;
import com.zalmetix.library.common.ui.EditTextOverlay;

public class SurfaceViewActivity extends KeyboardAwareActivity {

    public interface SurfaceViewListener extends ActivityListener {

        EditTextOverlay getDisplayInfo();

        void attachTouchListener(SurfaceViewActivity activity, int x, View.OnTouchListener touch, int y, int z);

        void attachTouchListenerAt(SurfaceViewActivity activity, View.OnTouchListener touch, int i, int j);

        void detachTouchListener(SurfaceViewActivity activity, int x, View.OnTouchListener touch, int y, int z);

        void attachCursorView(View cursorView);

        void onViewportChanged(int w, int h);
        
        void onSessionEnded();
        
        KeyboardListener getPositionListener();

        void onViewerClosed();

        void onActionBarCreated(View actionBar);

        /**
         * The dialog shown over the viewer, or null when there is none.
         */
        ViewerDialog getActiveDialog();

        void showMessageDialog(SurfaceViewActivity activity, int sessionToken, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice);

        void showChatDialog(SurfaceViewActivity activity, int sessionToken, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice);

        void showFeedbackDialog(SurfaceViewActivity activity, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice);
    }

    /**
     * A dialog over the viewer; its input view holds the soft keyboard while it is shown.
     */
    public interface ViewerDialog {
        View getInputView();
    }

    private int launchMode = 0;

    /**
     * Guards showTutorial against stacking a second TutorialFragment; hideTutorial clears it.
     */
    private boolean tutorialShown = false;

    @Override
    public void selectMonitor(int monitor) {
        super.selectMonitor(monitor);
        // The panel is updated after the base selection so its displayed index matches the chosen
        // monitor.
        panelFragment.setSelectedMonitorIndex(monitor);
    }
    
    private SharedPreferences getStartupPreferences() {
        return getSharedPreferences("tutorialOnStartup", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTutorial = getStartupPreferences().getBoolean("tutorialOnStartup", true);
        // Only on first creation; on recreation the fragment manager restores any tutorial
        // fragment that was already added.
        if (savedInstanceState == null && showTutorial) {
            showTutorial();
        }
        launchMode = LaunchMode.getLaunchMode(getIntent().getExtras());
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        // Only launch modes 1 and 2 disconnect the session on cleanup; any other value leaves it
        // connected.
        if (launchMode == 1 || launchMode == 2) {
            session.disconnect();
        }
    }

    public SurfaceViewListener getViewListener() {
        return (SurfaceViewListener) listener;
    }

    public void showTutorial() {
        if (!tutorialShown) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new TutorialFragment());
            ft.commit();
            tutorialShown = true;
        }
    }

    public void hideTutorial() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment to remove is found by its container, so whatever fragment occupies
        // android.R.id.content is the one removed.
        ft.remove(getSupportFragmentManager().findFragmentById(android.R.id.content));
        ft.commit();
        tutorialShown = false;
    }

    public int getLaunchMode() {
        return launchMode;
    }
}
