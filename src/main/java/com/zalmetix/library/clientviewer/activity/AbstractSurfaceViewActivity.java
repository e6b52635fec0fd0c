/*
 * Builds the interactive viewer on top of BasicSurfaceViewActivity. initialise finds the input
 * field, cursor and long-press views and either creates or recovers the keyboard and action-bar
 * fragments. attachTouchListener then calls initialiseCore, which creates the keyboard and mouse
 * devices, binds them to the text field and keyboard fragment, and forwards pointer hover motion
 * as mouse moves. Hardware keys are routed to the keyboard device in dispatchKeyEvent, and
 * setCursorVisible swaps the touch catcher's listener between cursor mode and plain touch mode.
 */
package com.zalmetix.library.clientviewer.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.clientviewer.actionbar.ActionBarPanelFragment;
import com.zalmetix.library.clientviewer.activity.keyboard.CapsLockDevice;
import com.zalmetix.library.clientviewer.activity.keyboard.ModifierKeyDevice;
import com.zalmetix.library.clientviewer.activity.keyboard.TextInputWatcher;
import com.zalmetix.library.clientviewer.touch.CombinedTouchListener;
import com.zalmetix.library.clientviewer.util.LaunchMode;
import com.zalmetix.library.clientviewer.view.CapturingEditText;
import com.zalmetix.library.clientviewer.view.CoreSurfaceView;
import com.zalmetix.library.clientviewer.view.CursorView;
import com.zalmetix.library.keyboard.fragment.KeyboardFragment;
import com.zalmetix.library.ontouchfeedback.view.OnLongPressIndicator;
import com.zalmetix.library.res.R;

import java.util.Locale;

public class AbstractSurfaceViewActivity extends BasicSurfaceViewActivity {
    protected CapturingEditText inputField;

    protected CursorView cursorView;

    protected ActionBarPanelFragment panelFragment;

    private KeyboardFragment keyboardFragment;

    /**
     * Both stay null until initialiseCore runs, so their getters return null before the core is
     * attached.
     */
    private HciDevice keyboardDevice, mouseDevice;

    /**
     * Read from the launch extras in initialise; when true, initialiseCore hides the platform keys
     * on the keyboard fragment.
     */
    private boolean touchOnlyMode = false;

    /**
     * Written before the view change is posted, so isCursorVisible reports the requested state
     * immediately while the visible change happens later on the handler.
     */
    private boolean cursorVisible = false;

    private OnLongPressIndicator longPressIndicator;

    @Override
    protected void initialise(Bundle savedInstanceState) {
        super.initialise(savedInstanceState);
        // The Handler binds to the looper of the thread running initialise, which is where
        // setCursorVisible's runnables will execute.
        handler = new Handler();

        longPressIndicator = (OnLongPressIndicator) findViewById(R.id.positionableOnTouchFeedback);
        inputField = (CapturingEditText) findViewById(R.id.clientInput);
        cursorView = (CursorView) findViewById(R.id.cursorView);

        // Locale languages starting with ja, ko or zh get a plain multi-line text input type;
        // every other locale keeps the type set by the layout.
        if (Locale.getDefault().getLanguage().startsWith("ja") || Locale.getDefault().getLanguage().startsWith("ko")
                || Locale.getDefault().getLanguage().startsWith("zh")) {
            inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        // A null bundle means first creation, so both fragments are added; on recreation the
        // fragment manager has already restored them, and they are looked up by container id
        // instead of being added a second time.
        if (savedInstanceState == null) {
            keyboardFragment = new KeyboardFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.customKeyboard, keyboardFragment);
            ft.commit();

            panelFragment = new ActionBarPanelFragment();
            FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
            ft2.add(R.id.panelContent, panelFragment);
            ft2.commit();
        } else {

            keyboardFragment = (KeyboardFragment) getSupportFragmentManager().findFragmentById(R.id.customKeyboard);

            panelFragment = (ActionBarPanelFragment) getSupportFragmentManager().findFragmentById(R.id.panelContent);
        }

        // Later read by initialiseCore to hide the platform keys on the keyboard fragment.
        touchOnlyMode = LaunchMode.isTouchOnlyMode(getIntent().getExtras());

    }

    @Override
    protected void attachTouchListener(CoreSurfaceView csv) {

        // Any exception from initialiseCore is logged and swallowed here, so the panel is then
        // never given the core view.
        try {
            initialiseCore();

            // A token of -1 is only logged; the panel is initialised just when a real token is
            // present.
            if (coreView.getToken() == -1) {
                Log.e("AbstractSurfaceView", "Token is -1 after start?!");
            } else {
                panelFragment.onSurfaceInit(coreView);
            }
        } catch (Exception e) {
            Log.e(e);

        }
    }

    public void setCursorVisible(final boolean visible) {
        this.cursorVisible = visible;
        // The runnable reads the field when it runs, not the argument, so two quick calls such as
        // true then false both apply false.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (cursorVisible) {
                    cursorView.setVisibility(View.VISIBLE);
                    // A fresh CombinedTouchListener is installed each time; passing the cursor
                    // view selects cursor mode, passing null selects plain touch mode.
                    findViewById(R.id.touchCatcher).setOnTouchListener(new CombinedTouchListener(AbstractSurfaceViewActivity.this, cursorView));
                } else {
                    cursorView.setVisibility(View.INVISIBLE);
                    findViewById(R.id.touchCatcher).setOnTouchListener(new CombinedTouchListener(AbstractSurfaceViewActivity.this, null));
                }
            }
        });

    }

    @Override
    protected boolean allowInteraction() {
        return false;
    }

    /**
     * The devices are created first because the text watcher, the input field and the keyboard
     * fragment are all handed the keyboard device.
     */
    protected void initialiseCore() throws CoreMissingException, CoreViewMissingException {

        keyboardDevice = new CapsLockDevice(this);
        mouseDevice = new ModifierKeyDevice(this);

        inputField.addTextChangedListener(new TextInputWatcher(keyboardDevice));
        inputField.setKeyboardHCIDevice(keyboardDevice);

        keyboardFragment.bindDevice(this, keyboardDevice);
        keyboardFragment.setPlatformKeysVisible(!touchOnlyMode);
        // The fragment's caps-lock toggle is synced to the device's current caps state so the two
        // start out agreeing.
        keyboardFragment.setCapsLockChecked(keyboardDevice.getCapsState());

        // The viewer always starts in touch mode with the cursor hidden.
        setCursorVisible(false);

        // setOnGenericMotionListener needs API 12; older devices get no hover-based mouse moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

            findViewById(android.R.id.content).setOnGenericMotionListener(new View.OnGenericMotionListener() {

                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    try {
                        // Coordinates are truncated to whole pixels; returning false lets the
                        // event continue to other handlers.
                        mouseDevice.sendMouseMove((int) event.getX(), (int) event.getY());

                    } catch (CoreMissingException e) {
                        Log.e("AbstractSurfaceView", "Exception sending mouse", e);
                    }
                    return false;
                }
            });
        }
    }

    public HciDevice getKeyboardDevice() {
        return keyboardDevice;
    }

    public HciDevice getMouseDevice() {
        return mouseDevice;
    }

    public OnLongPressIndicator getLongPressIndicator() {
        return longPressIndicator;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {

            // The DEL key goes to the device as a key press/release, other printable keys as characters.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // The action flag is true for ACTION_DOWN and false otherwise, so both press and
                // release of Backspace reach the device.
                keyboardDevice.sendKey(DecaturConstants.Key_Backspace, event.getAction() == KeyEvent.ACTION_DOWN);
                return true;
            } else if (event.getUnicodeChar() > 32 && event.getAction() == KeyEvent.ACTION_DOWN) {
                keyboardDevice.sendChar((char) (event.getUnicodeChar()));
                return true;
            }

        } catch (CoreMissingException e) {
            // After finishing, the event still falls through to the checks below and the default
            // dispatch.
            Log.e("AbstractSurfaceView", "Exception on keydown, finishing Activity", e);
            finish();
        }

        // a back key coming from a mouse is not dispatched
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && event.getSource() == InputDevice.SOURCE_MOUSE && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public KeyboardFragment getKeyboardFragment() {
        return keyboardFragment;
    }

    /**
     * These four delegate to the inherited session object.
     */
    public int getSessionToken() {
        return session.getToken();
    }

    public boolean isWatchAvailable() {
        return session.isWatchAvailable();
    }

    public boolean isControlAvailable() {
        return session.isControlAvailable();
    }

    public boolean isShareAvailable() {
        return session.isShareAvailable();
    }

    public boolean isCursorVisible() {
        return cursorVisible;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly rather than taking the default back behaviour.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate so it is already set during the base
        // class's creation steps.
        layoutId = R.layout.page_view;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouch = super.onTouch(v, event);
        // Every touch puts focus back on the input field after the base handling, keeping typed
        // input flowing to it; the base result is returned unchanged.
        inputField.requestFocus();
        return onTouch;
    }

}
