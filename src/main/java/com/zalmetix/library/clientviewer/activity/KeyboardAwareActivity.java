/*
 * Infers whether the soft keyboard is open from viewport height changes reported to onResize, and
 * notifies registered KeyboardListeners while showing the function-key container when it opens. A
 * shrink larger than a quarter of screen height counts as opening and a growth of that size as
 * closing; the first qualifying shrink sets a baseline that later openings must reach. An
 * orientation change resets the baseline, last height and threshold and hides both keyboards.
 */
package com.zalmetix.library.clientviewer.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardAwareActivity extends ViewConfigActivity {

    public interface KeyboardListener {
        public void onKeyboardClosed(int diff);

        public void onKeyboardOpened(int diff);
    }

    /**
     * Threshold is a quarter of the screen height in pixels, for example 1920 / 4 = 480.
     */
    private int keyboardThreshold, orientation;

    private boolean keyboardVisible = false;

    public List<KeyboardListener> listeners = Collections.synchronizedList(new ArrayList<KeyboardListener>());

    private View keyboardContainer;

    /**
     * 0 means no baseline yet; the first opening above the threshold records its size here.
     */
    private int firstOffset = 0;

    /**
     * The last viewport height seen; 0 means no reading yet, so the next resize is only recorded.
     */
    public int lastPosition = 0;

    private void dispatchKeyboardClosed(int diff) {

        // Listeners are told on every large growth, but the function keys are hidden and the flag
        // cleared only on the open-to-closed transition.
        if (diff > keyboardThreshold) {
            for (KeyboardListener listener : listeners) {
                listener.onKeyboardClosed(diff);
            }

            if (keyboardVisible) {
                hideFunctionKeys();
                keyboardVisible = false;
            }
        }

    }

    private void dispatchKeyboardOpened(int diff) {

        if (diff > keyboardThreshold) {
            if (firstOffset == 0) {
                firstOffset = diff;
            }
            // With threshold 480 and a first opening of 700, a later shrink of 600 passes the
            // threshold but is ignored because it is below the 700 baseline.
            if (diff >= firstOffset) {
                for (KeyboardListener listener : listeners) {
                    listener.onKeyboardOpened(diff);
                }

                keyboardVisible = true;
                showFunctionKeys();
            }
        }
    }

    private void showFunctionKeys() {
        try {
            // Function keys appear only with a core view that is not in watch mode and a session
            // that allows them; otherwise the flag is set but the container stays hidden.
            if (coreView != null && (coreView.getControlMode() != CoreView.CONTROL_MODE_WATCH) && session != null && session.canDoFunctionKeys()) {
                keyboardContainer.setVisibility(View.VISIBLE);
            }
        } catch (CoreMissingException e) {
            Log.e(e);
        }

    }

    private void hideFunctionKeys() {
        keyboardContainer.setVisibility(View.GONE);
    }

    @Override
    public void onResize(final int width, final int height) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Example: last height 1800, new height 1000 gives -800, dispatched as an
                    // opening of 800; returning to 1800 gives +800, a closing.
                    int diff = height - lastPosition;
                    if (lastPosition != 0) {

                        if (diff > 0) {
                            dispatchKeyboardClosed(diff);
                        } else if (diff < 0) {
                            dispatchKeyboardOpened(Math.abs(diff));
                        }
                    }
                    lastPosition = height;

                    // The viewport size is forwarded to the SurfaceViewListener after keyboard
                    // detection has updated its state.
                    if (listener != null) {
                        ((SurfaceViewActivity.SurfaceViewListener) listener).onViewportChanged(width, height);
                    }

                }
            });
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void initialise(Bundle savedInstanceState) {
        super.initialise(savedInstanceState);
        try {
            // When the listener is null the NullPointerException is only logged and no position
            // listener is registered.
            listeners.add(((SurfaceViewActivity.SurfaceViewListener) listener).getPositionListener());
        } catch (NullPointerException e) {
            Log.e(e);
        }
        keyboardContainer = findViewById(R.id.customKeyboard);

        orientation = getResources().getConfiguration().orientation;
        // the minimum amount of screen real estate the keyboard has to take up
        keyboardThreshold = ActivityUtils.getScreenSize(this).y / 4;
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardListener listener) {
        listeners.remove(listener);
    }

    public void showSoftKeyboard() {
        try {
            // Shown, not toggled, so a keyboard already open stays open.
            inputField.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(inputField, InputMethodManager.SHOW_FORCED);
        } catch (NullPointerException e) {
            Log.e(e);
        }
    }

    public void hideSoftKeyboard() {
        ActivityUtils.hideKeyboard(this);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only an actual orientation change resets state, since old heights and baseline belong to
        // the previous screen size.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;

            Log.e("SurfaceView", "Closing keyboard and resetting values");

            firstOffset = 0;
            lastPosition = 0;
            keyboardThreshold = ActivityUtils.getScreenSize(this).y / 4;

            hideSoftKeyboard();

            hideFunctionKeys();
            keyboardVisible = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is always hidden when the activity pauses.
        hideSoftKeyboard();
    }
}
