/*
 * A support-library fragment that shows a strip of extra keyboard keys and forwards them as key
 * codes to an HciDevice. bindDevice installs the listener that turns each key action into sendKey
 * calls. Plain keys type a full keystroke on click. Modifier keys use one gesture detector per
 * view, either to type the key or to stay checked between two sendKey calls until toggled back.
 * The view fields are set only in onCreateView, so setPlatformKeysVisible and setCapsLockChecked
 * need the view to exist first, and key actions made before bindDevice are dropped.
 */
package com.zalmetix.library.keyboard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.keyboard.KeyboardResources;
import com.zalmetix.library.keyboard.view.CustomKeyboardView;
import com.zalmetix.library.keyboard.view.SelectableTextView;

public class KeyboardFragment extends Fragment
{
    /**
     * Null until bindDevice runs; every caller below checks for null and then does nothing.
     */
    private CustomKeyboardView.KeyActionListener keyListener;
    /**
     * windowsKey and cmdKey are alternative platform keys: only one is shown at a time, and both
     * send the same key code.
     */
    private FrameLayout windowsKey;
    private FrameLayout cmdKey;
    /**
     * Kept in a field so its checked state can be set from outside through setCapsLockChecked.
     */
    private SelectableTextView capsLockKey;

    public KeyboardFragment()
    {

    }

    /**
     * Replaces any earlier listener, so the last bound device receives all later keys. On
     * CoreMissingException the error is logged and the activity passed in is finished; the key is
     * not retried.
     */
    public void bindDevice(final FragmentActivity activity, final HciDevice device)
    {
        keyListener = new CustomKeyboardView.KeyActionListener()
        {
            @Override
            public void onPressKey(int code)
            {
                try
                {
                    // onPressKey sends false as the second argument, the same value
                    // onTypeCharacter sends last.
                    device.sendKey(code, false);
                }
                catch (CoreMissingException e)
                {
                    Log.e("SurfaceViewActivity", "Exception on keyup, finishing Activity", e);
                    activity.finish();
                }
            }

            @Override
            public void onReleaseKey(int code)
            {
                try
                {
                    // onReleaseKey sends true, the value onTypeCharacter sends first, so checking
                    // a modifier sends only the first half of a typed keystroke.
                    device.sendKey(code, true);
                }
                catch (CoreMissingException e)
                {
                    Log.e("SurfaceViewActivity", "Exception on keydown, finishing Activity", e);
                    activity.finish();
                }
            }

            @Override
            public void onTypeCharacter(int code)
            {
                try
                {
                    // A typed key is the pair true then false; if the first call throws, the
                    // second is skipped and the activity finishes.
                    device.sendKey(code, true);
                    device.sendKey(code, false);
                }
                catch (CoreMissingException e)
                {
                    Log.e("SurfaceViewActivity", "Exception on keypress, finishing Activity", e);
                    activity.finish();
                }
            }
        };
    }

    /**
     * True shows the Windows key and hides the Cmd key, and false does the reverse; GONE removes
     * the hidden key from layout so it takes no space. This throws if called before onCreateView
     * sets the fields.
     */
    public void setPlatformKeysVisible(boolean isAndroid)
    {
        if (isAndroid)
        {
            windowsKey.setVisibility(View.VISIBLE);
            cmdKey.setVisibility(View.GONE);
        }
        else
        {
            windowsKey.setVisibility(View.GONE);
            cmdKey.setVisibility(View.VISIBLE);
        }
    }

    public void setCapsLockChecked(boolean checked)
    {
        // Only changes the view's checked state and sends no key, so the display can be set
        // without toggling anything on the device.
        capsLockKey.setChecked(checked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // fragment_horizontalscrolling_modifiers
        ViewGroup rootView = (ViewGroup) inflater.inflate(KeyboardResources.LayoutResources.fragment_horizontalscrolling_modifiers, null);
        // Each plain key gets its own KeyClickListener bound to one key code, and a click types
        // that key as a full press through onTypeCharacter.
        Button btnInsert = (Button) rootView.findViewById(KeyboardResources.IdResources.keyInsert);
        Button btnDelete = (Button) rootView.findViewById(KeyboardResources.IdResources.keyDel);
        Button btnUp = (Button) rootView.findViewById(KeyboardResources.IdResources.keyUp);
        Button btnDown = (Button) rootView.findViewById(KeyboardResources.IdResources.keyDown);
        Button btnLeft = (Button) rootView.findViewById(KeyboardResources.IdResources.keyLeft);
        Button btnRight = (Button) rootView.findViewById(KeyboardResources.IdResources.keyRight);
        Button btnPgUp = (Button) rootView.findViewById(KeyboardResources.IdResources.keyPgUp);
        Button btnPgDn = (Button) rootView.findViewById(KeyboardResources.IdResources.keyPgDn);
        Button btnHome = (Button) rootView.findViewById(KeyboardResources.IdResources.keyHome);
        Button btnEnd = (Button) rootView.findViewById(KeyboardResources.IdResources.keyEnd);
        Button btnF1 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF1);
        Button btnF2 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF2);
        Button btnF3 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF3);
        Button btnF4 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF4);
        Button btnF5 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF5);
        Button btnF6 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF6);
        Button btnF7 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF7);
        Button btnF8 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF8);
        Button btnF9 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF9);
        Button btnF10 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF10);
        Button btnF11 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF11);
        Button btnF12 = (Button) rootView.findViewById(KeyboardResources.IdResources.keyF12);
        Button btnPrtScn = (Button) rootView.findViewById(KeyboardResources.IdResources.keyPrtScn);
        Button btnPause = (Button) rootView.findViewById(KeyboardResources.IdResources.keyPause);
        Button btnEscape = (Button) rootView.findViewById(KeyboardResources.IdResources.keyEsc);

        // Key codes as passed to HciDevice.sendKey
        btnInsert.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Insert));
        btnDelete.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Delete));
        btnUp.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Up));
        btnDown.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Down));
        btnLeft.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Left));
        btnRight.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Right));
        btnPgUp.setOnClickListener(new KeyClickListener(DecaturConstants.Key_PageUp));
        btnPgDn.setOnClickListener(new KeyClickListener(DecaturConstants.Key_PageDown));
        btnHome.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Home));
        btnEnd.setOnClickListener(new KeyClickListener(DecaturConstants.Key_End));
        btnF1.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F1));
        btnF2.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F2));
        btnF3.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F3));
        btnF4.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F4));
        btnF5.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F5));
        btnF6.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F6));
        btnF7.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F7));
        btnF8.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F8));
        btnF9.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F9));
        btnF10.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F10));
        btnF11.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F11));
        btnF12.setOnClickListener(new KeyClickListener(DecaturConstants.Key_F12));
        btnPrtScn.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Print));
        btnPause.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Pause));
        btnEscape.setOnClickListener(new KeyClickListener(DecaturConstants.Key_Escape));

        // Stored in fields because setPlatformKeysVisible and setCapsLockChecked change them
        // later.
        windowsKey = (FrameLayout)rootView.findViewById(KeyboardResources.IdResources.keyWindows);
        cmdKey = (FrameLayout)rootView.findViewById(KeyboardResources.IdResources.keyCmd);
        capsLockKey = (SelectableTextView)rootView.findViewById(KeyboardResources.IdResources.keyCapsLock);
        // The text views are looked up inside their frames, and these text views, not the frames,
        // get the touch listeners.
        SelectableTextView tvWindows = (SelectableTextView)windowsKey.findViewById(KeyboardResources.IdResources.textViewWindows);
        SelectableTextView tvCmd = (SelectableTextView)cmdKey.findViewById(KeyboardResources.IdResources.textViewCmd);
        SelectableTextView btnCtrl = (SelectableTextView)rootView.findViewById(KeyboardResources.IdResources.keyCtrl);
        SelectableTextView btnAlt = (SelectableTextView)rootView.findViewById(KeyboardResources.IdResources.keyAlt);
        SelectableTextView btnShift = (SelectableTextView)rootView.findViewById(KeyboardResources.IdResources.keyShift);
        SelectableTextView btnTab = (SelectableTextView)rootView.findViewById(KeyboardResources.IdResources.keyTab);

        // Both platform keys send Key_Win_Left, so whichever one is visible acts as the same
        // modifier.
        tvWindows.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Win_Left, tvWindows));
        tvCmd.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Win_Left, tvCmd));
        btnCtrl.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Control_Left, btnCtrl));
        btnAlt.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Alt, btnAlt));
        btnShift.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Shift_Left, btnShift));
        capsLockKey.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_CapsLock, capsLockKey));
        btnTab.setOnTouchListener(new ModifierTouchListener(DecaturConstants.Key_Tab, btnTab));

        return rootView;
    }

    /**
     * Forwards a click as one typed keystroke; does nothing while no device is bound.
     */
    private class KeyClickListener implements View.OnClickListener
    {
        private int keyCode;

        public KeyClickListener(int keyCode)
        {
            this.keyCode = keyCode;
        }

        @Override
        public void onClick(View v)
        {
            if (keyListener != null)
            {
                keyListener.onTypeCharacter(keyCode);
            }
        }
    }

    /**
     * Reads touches on a modifier key. A single tap types the key, or unchecks it if it is
     * checked; a double tap or long press toggles it. Each listener owns its detector, so taps on
     * different keys are timed separately.
     */
    private class ModifierTouchListener implements View.OnTouchListener
    {
        private GestureDetector gestureDetector;

        public ModifierTouchListener(final int keyCode, final SelectableTextView view)
        {
            // getActivity is valid here because these listeners are built inside onCreateView,
            // while the fragment is attached.
            gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener()
            {
                // The checked state decides the call: a checked key gets onPressKey (sendKey
                // false) and is unchecked, and an unchecked key gets onReleaseKey (sendKey true)
                // and is checked. For example, a long press on an unchecked Shift sends
                // sendKey(Key_Shift_Left, true) and checks it; a later single tap sends
                // sendKey(Key_Shift_Left, false) and unchecks it. The view flips even when no
                // listener is bound and nothing is sent.
                private void toggleKey()
                {
                    if (view.isChecked())
                    {
                        if (keyListener != null)
                        {
                            keyListener.onPressKey(keyCode);
                        }
                        view.setChecked(false);
                    }
                    else
                    {
                        if (keyListener != null)
                        {
                            keyListener.onReleaseKey(keyCode);
                        }
                        view.setChecked(true);
                    }
                }

                @Override
                public boolean onDoubleTap(MotionEvent event)
                {
                    toggleKey();
                    // Returning true marks the double tap as consumed.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event)
                {
                    // A long press toggles the key the same way a double tap does.
                    toggleKey();
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent event)
                {
                    // The detector fires this only after ruling out a double tap, so a double tap
                    // never also types the key.
                    if (view.isChecked())
                    {
                        toggleKey();
                    }
                    else if (keyListener != null)
                    {
                        keyListener.onTypeCharacter(keyCode);
                    }

                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // All touch handling goes through the detector, and its return value tells the view
            // whether the event was consumed.
            return gestureDetector.onTouchEvent(event);
        }
    }
}
