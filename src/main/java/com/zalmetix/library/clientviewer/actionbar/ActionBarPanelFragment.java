/*
 * Builds and runs a sliding top action bar over a remote-session surface. onCreateView creates the
 * bar's buttons and adds dropdown sections for control mode, actions, colours and monitors, all to
 * one shared container. Each section is stored as the tag of the button that opens it, and
 * selectMenuButton uses that tag to show one section and open or close the dropdown drawer.
 * Choosing an item hides the panel, sends the choice to the session's CoreView and moves the
 * adapter's selection to match. onSurfaceInit later reads the session's real monitor count, colour
 * depth and control mode and rebuilds or reselects the menus through handler2. In the non-compact
 * layout a draggable mini bar toggles the top panel, and a ten-second timer thread closes the
 * panel when it is left alone.
 */
package com.zalmetix.library.clientviewer.actionbar;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.clientviewer.activity.KeyboardAwareActivity;
import com.zalmetix.library.clientviewer.activity.SurfaceViewActivity;
import com.zalmetix.library.common.adapters.DropdownAdapter;
import com.zalmetix.library.common.fragment.LoggingFragment;
import com.zalmetix.library.common.ui.ActivityUtils;
import com.zalmetix.library.resources.R;
import com.zalmetix.library.view.SlidingDrawer;

import java.util.ArrayList;
import java.util.List;

public class ActionBarPanelFragment extends LoggingFragment
{
    /**
     * hidePanel sets every view in this list to GONE when it resets the panel.
     */
    private List<View> panelViews = new ArrayList<View>();
    /**
     * The buttons that open a dropdown section, which is held in each button's tag.
     * selectMenuButton treats them as a radio group, so at most one stays checked.
     */
    private List<ActionBarButton> menuButtons = new ArrayList<ActionBarButton>();
    private SurfaceViewActivity surfaceActivity;
    private SlidingDrawer topPanel;
    private SlidingDrawer miniTopPanel;
    private SlidingDrawer dropdownPanel;
    private FrameLayout dropdownContents;
    private ActionBarButton keyboardButton;
    private ActionBarButton miniKeyboardButton;
    private ActionBar mainBar;
    /**
     * Created in onCreateView, so it is bound to the thread running the fragment's lifecycle.
     * Timer callbacks and surface callbacks post their UI work through it instead of touching
     * views directly.
     */
    private Handler handler2;
    private ImageView handleImage;
    /**
     * Width of the draggable mini-bar handle, set in initActionBarPanel. It is used to centre the
     * handle under the finger and to keep the spacer from pushing the handle off the right edge.
     */
    private int handleWidth;
    /**
     * Set when the drag button sees ACTION_DOWN and cleared when the root view sees ACTION_UP.
     * While it is set, root-view touches move the handle instead of hiding the panel.
     */
    private boolean dragging = false;
    /**
     * Static, so every instance of this fragment shares one timer. startHideTimer interrupts the
     * previous thread before it replaces it.
     */
    private static Thread hideTimer;
    private ActionBarButton exitButton;
    private ActionBarButton actionButton, coloursButton, controlModeButton, monitorsButton, cursorButton, miniCursorButton, helpButton;
    private View spacer;
    /**
     * -1 means the handle has not been dragged yet, and onLayoutFinished then centres it. Any
     * other value is the handle's left margin as a fraction of the fragment's width.
     */
    private float spacerRatio = -1.0f;
    /**
     * Starts at 1, which keeps the monitors button hidden until onSurfaceInit reports a larger
     * count.
     */
    private int monitorCount = 1;
    private DropdownAdapter monitorAdapter, colourAdapter, controlModeAdapter;
    /**
     * The control mode of each row of the control-mode section, in order.
     */
    private List<Integer> controlModes = new ArrayList<Integer>();

    /**
     * Keeps the checked state of the main and mini keyboard buttons in step with the soft
     * keyboard. It is registered in onResume and removed in onPause, so it only reacts while the
     * fragment is resumed.
     */
    private KeyboardAwareActivity.KeyboardListener activityListener = new KeyboardAwareActivity.KeyboardListener()
    {

        @Override
        public void onKeyboardOpened(int keyBoardHeight)
        {
            keyboardButton.getCheckable().setChecked(true);
            miniKeyboardButton.getCheckable().setChecked(true);
        }

        @Override
        public void onKeyboardClosed(int paddedHeight)
        {
            keyboardButton.getCheckable().setChecked(false);
            miniKeyboardButton.getCheckable().setChecked(false);
        }
    };
    /**
     * Returns false so the touch is not consumed and the touched view still handles it after the
     * panel starts to hide.
     */
    private View.OnTouchListener hidePanelOnTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            hidePanel(true);
            return false;
        }
    };

    /**
     * Hides the panel first, so the drawers are already closing when the key combination is sent.
     */
    private View.OnClickListener ctrlAltDeleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidePanel(true);
            sendCtrlAltDelete();
        }
    };
    /**
     * Passed to the message, chat and feedback dialogs. It hands each touch to the surface
     * activity and returns true, so the caller does not handle it further.
     */
    private View.OnTouchListener touchForwarder = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            surfaceActivity.dispatchTouchEvent(event);
            return true;
        }
    };
    private View.OnClickListener messageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidePanel(true);
            showMessage();
        }
    };
    private View.OnClickListener chatListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidePanel(true);
            showChat();
        }
    };
    private View.OnClickListener feedbackListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hidePanel(true);
            showFeedback();
        }
    };
    private boolean compact = false;

    /**
     * The listeners map dropdown positions to the control modes listed, watch 1, share 0 and
     * control 2, of those the session offers. updateControlModeAdapter uses the same mapping in
     * reverse.
     */
    private void addControlModeSection(LayoutInflater inflater)
    {
        // strings and controlModes grow in step, so row i of the adapter always stands for
        // controlModes.get(i). For example, with only share and control offered, row 0 is share
        // and row 1 is control.
        List<String> strings = new ArrayList<String>();
        try
        {
            if (surfaceActivity.isWatchAvailable())
            {
                strings.add(getResources().getString(R.string.watch));
                controlModes.add(CoreView.CONTROL_MODE_WATCH);
            }
            if (surfaceActivity.isShareAvailable())
            {
                strings.add(getResources().getString(R.string.share));
                controlModes.add(CoreView.CONTROL_MODE_SHARE);
            }
            if (surfaceActivity.isControlAvailable())
            {
                strings.add(getResources().getString(R.string.control));
                controlModes.add(CoreView.CONTROL_MODE_CONTROL);
            }
        }
        catch (CoreMissingException e1)
        {
            // A CoreMissingException ends the checks early. The adapter is then built from
            // whatever modes were added before the throw, which may be none.
            Log.e(e1);
        }
        controlModeAdapter = new DropdownAdapter(strings.toArray(new String[0]), true);

        // Each listener reads controlModes by a fixed index when it is clicked, not when it is
        // created. So a click maps the row's position back to the mode recorded for it above.
        LinearLayout ll = createSection(inflater, 2, getResources().getString(R.string.controlMode), controlModeAdapter, new View.OnClickListener[] { new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePanel(true);
                setControlMode(controlModes.get(0));
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePanel(true);
                setControlMode(controlModes.get(1));
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hidePanel(true);
                setControlMode(controlModes.get(2));
            }
        }, });
        // selectMenuButton shows or hides this section through the tag when the control-mode
        // button is pressed.
        controlModeButton.setTag(ll);
    }

    /**
     * Runs only in the non-compact layout. It builds the mini bar with cursor, drag and keyboard
     * buttons, sizes its handle, and wires the root view so that touches either drag the handle or
     * hide the panel.
     */
    private void initActionBarPanel(LayoutInflater inflater, Bundle savedInstanceState,
            final View rootView)
    {
        miniTopPanel = (SlidingDrawer) rootView.findViewById(R.id.miniTopPanel);
        spacer = rootView.findViewById(R.id.spacer);
        ViewGroup miniActionBarContent = (ViewGroup) rootView.findViewById(R.id.miniActionBarContent);

        handleImage = ((ImageView) rootView.findViewById(R.id.miniActionBarHandle));

        int padding = (int) getResources().getDimension(R.dimen.actionbar_compat_width);
        int actionBarSpaceWidth = (int) getResources().getDimension(R.dimen.actionBarSpace);
        // The handle spans two compat-width slots plus the action-bar space. For example, widths
        // of 48 and 16 pixels give a handle 112 pixels wide.
        handleWidth = (padding * 2) + actionBarSpaceWidth;

        // Create a mini action bar with its own cursor, drag and keyboard buttons.
        ActionBar miniActionBar = new ActionBar();
        // These mini buttons are separate objects from the main bar's cursor and keyboard buttons.
        // The shared click logic and activityListener keep each pair's checked state in step.
        miniCursorButton = new CursorButton();
        miniKeyboardButton = new KeyboardButton();
        ActionBarButton dragButton = new ActionBarButton(R.drawable.ic_menu_move,
                new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Only ACTION_DOWN is acted on. Returning false leaves the gesture
                        // unconsumed, so later events can reach the root view's listener, which
                        // moves the handle while dragging is set.
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            Log.d("ActionBarPanelFragm", "ACTION_DOWN");
                            dragging = true;
                        }
                        return false;
                    }
                });
        miniActionBar.addLeftItem(miniCursorButton);
        miniActionBar.addCenterItem(dragButton);
        miniActionBar.addRightItem(miniKeyboardButton);
        miniActionBar.makeEmbedded();
        View miniActionBarView = miniActionBar.createView(getActivity(), inflater, null,
                savedInstanceState);

        // Set up widths
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(actionBarSpaceWidth, 0);
        // The title view gets a fixed width of actionBarSpaceWidth, which matches the space term
        // already counted in handleWidth.
        miniActionBar.getTitleView().setLayoutParams(params);
        LinearLayout.LayoutParams dragHandleParams = new LinearLayout.LayoutParams(handleWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        handleImage.setLayoutParams(dragHandleParams);

        miniActionBarContent.addView(miniActionBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // View.setAlpha only exists from Honeycomb on, so older devices keep the content fully
        // opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        miniActionBarContent.setAlpha(0.8f);
        }

        // If we're not dragging or touching the handle, hide the panel.
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true while dragging keeps the rest of the gesture coming to this view.
                // When not dragging, the touch hides the panel and is left unconsumed.
                boolean returnVal = true;
                if (dragging)
                {
                    // Trace with a root width of 800 and handleWidth of 112: a touch at x=780
                    // gives 724, which is clamped to 688. A touch at x=20 gives -36, which is
                    // clamped to 0. The stored ratio for 688 is 0.86.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        dragging = false;
                    else
                    {
                        // Center the handle on the parent main view at the center point of motion event
                        int marginLeft = ((int) event.getX()) - (handleWidth / 2);

                        // Ensure it's not too far right.
                        if (marginLeft > (rootView.getWidth() - handleWidth))
                            marginLeft = rootView.getWidth() - handleWidth;
                        // Nor too far left: a negative width would act as match or wrap.
                        if (marginLeft < 0)
                            marginLeft = 0;
                        
                        // Stored as a ratio so onLayoutFinished can re-place the handle after a
                        // width change.
                        spacerRatio = (float) marginLeft / getView().getWidth();
                        spacer.setLayoutParams(new LinearLayout.LayoutParams(marginLeft, 0));
                    }
                }
                else
                {
                    hidePanel(true);
                    returnVal = false;
                }

                return returnVal;

            }
        });

        // The handle toggles the top drawer. openPanel and closePanel also flip the mini drawer
        // the other way.
        handleImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (topPanel.isOpened())
                    closePanel();
                else
                    openPanel();
            }
        });
    }

    /**
     * Restarts the hide timer on each press. The pressed button toggles, and every other button is
     * unchecked and its section made INVISIBLE. The dropdown drawer opens only if the pressed
     * button has just become checked and has a section. It closes if nothing was opened, and it is
     * left alone if it is already in the right state.
     */
    private void selectMenuButton(ActionBarButton view)
    {
        startHideTimer();
        boolean opened = false;
        for (ActionBarButton other : menuButtons)
        {
            // Turning a checked button off does not change its section's visibility. The section
            // only disappears because the drawer closes further down.
            if (other == view)
            {
                // If checked, turn off, if not checked turn on.
                if (other.getCheckable().isChecked())
                {
                    other.getCheckable().setChecked(false);
                }
                else
                {
                    other.getCheckable().setChecked(true);
                    // A button without a tag can be checked but does not open the drawer.
                    if (other.getTag() != null)
                    {
                        ((View) other.getTag()).setVisibility(View.VISIBLE);
                        opened = true;
                    }
                }
            }
            else
            {
                other.getCheckable().setChecked(false);

                // Sections are made INVISIBLE, not GONE, while they stack in the shared dropdown
                // container.
                if (other.getTag() != null)
                {
                    ((View) other.getTag()).setVisibility(View.INVISIBLE);
                }

            }
        }

        if (opened && !dropdownPanel.isOpened())
        {
            dropdownPanel.animateOpen();
        }
        else if (!opened && dropdownPanel.isOpened())
        {
            dropdownPanel.animateClose();
        }
    }

    /**
     * Always closes the dropdown drawer if it is open. Only when reset is true and the top panel
     * is open does it also uncheck every menu button, hide panelViews and close the top panel.
     * Every call in this class passes true.
     */
    private void hidePanel(boolean reset)
    {
        if (dropdownPanel.isOpened())
            dropdownPanel.animateClose();
        if (reset && topPanel.isOpened())
        {
            for (ActionBarButton other : menuButtons)
                other.getCheckable().setChecked(false);
        	
            // Hide all of the panels.
            for (View panel : panelViews)
                panel.setVisibility(View.GONE);
            closePanel();
        }
    }

    /**
     * When control is offered, the view's mode is returned unchanged. Otherwise CONTROL becomes
     * SHARE if share is offered, and every mode becomes WATCH if only watch is offered. With none
     * of these, the result is CONTROL_MODE_NONE. For example, a reported CONTROL with only share
     * and watch offered resolves to SHARE.
     */
    private int resolveControlMode(CoreView view)
    {
        int controlMode = view.getControlMode();
        if (!surfaceActivity.isControlAvailable())
        {
            if (surfaceActivity.isShareAvailable())
            {
                if (controlMode == CoreView.CONTROL_MODE_CONTROL)
                    controlMode = CoreView.CONTROL_MODE_SHARE;
            }
            else if (surfaceActivity.isWatchAvailable())
                controlMode = CoreView.CONTROL_MODE_WATCH;
            else
                controlMode = CoreView.CONTROL_MODE_NONE;
        }
        return controlMode;
    }

    /**
     * The four rows must keep this order, because updateColourAdapter maps depths 2, 16, 256 and
     * high to positions 0 to 3.
     */
    private void addColourSection(LayoutInflater inflater)
    {
        colourAdapter = new DropdownAdapter(new String[] {
                getResources().getString(R.string.twoColours),
                getResources().getString(R.string.sixteenColours),
                getResources().getString(R.string.twoHundredAndFiftySixColours),
                getResources().getString(R.string.unlimited) }, true);

        LinearLayout ll = createSection(inflater, compact ? 0 : 4, getResources()
                .getString(R.string.colours), colourAdapter, new View.OnClickListener[] {
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        hidePanel(true);
                        setColorDepth(CoreView.COLOR_DEPTH_2);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        hidePanel(true);
                        setColorDepth(CoreView.COLOR_DEPTH_16);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        hidePanel(true);
                        setColorDepth(CoreView.COLOR_DEPTH_256);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        hidePanel(true);
                        setColorDepth(CoreView.COLOR_DEPTH_HIGH);
                    }
                }, });

        coloursButton.setTag(ll);
    }

    /**
     * The top drawer and the mini drawer are kept in opposite states. miniTopPanel is only
     * assigned in initActionBarPanel, so it stays null in the compact layout.
     */
    private void closePanel()
    {
        topPanel.animateClose();
        if (miniTopPanel != null)
            miniTopPanel.animateOpen();
    }

    /**
     * Launch mode 1 offers Ctrl-Alt-Delete and feedback. Any other mode offers Ctrl-Alt-Delete,
     * message and chat. The label array and the listener array are built in the same order.
     */
    private void addActionsSection(LayoutInflater inflater)
    {
        String[] items;
        View.OnClickListener[] clickListeners;

        if (surfaceActivity.getLaunchMode() == 1)
        {
            items = new String[] {
                    getResources().getString(R.string.sendCtrlAltDelete),
                    getResources().getString(R.string.sendFeedback) };
            clickListeners = new View.OnClickListener[] { ctrlAltDeleteListener, feedbackListener };
        }
        else
        {
            items = new String[] {
                    getResources().getString(R.string.sendCtrlAltDelete),
                    getResources().getString(R.string.message),
                    getResources().getString(R.string.chat) };
            clickListeners = new View.OnClickListener[] { ctrlAltDeleteListener, messageListener,
                    chatListener };
        }

        DropdownAdapter adapter = new DropdownAdapter(items, false);

        LinearLayout ll = createSection(inflater, 3, getResources()
                .getString(R.string.actions), adapter, clickListeners);
        actionButton.setTag(ll);
    }

    private void openPanel()
    {
        topPanel.animateOpen();
        if (miniTopPanel != null)
            miniTopPanel.animateClose();
    }

    /**
     * A failing monitor change is only logged, and the menu selection is still moved to the
     * requested position.
     */
    private void selectMonitor(int position)
    {
        try
        {
            surfaceActivity.getCoreView().setSelectedMonitor(position);
        }
        catch (Exception e)
        {
        	Log.e(e);
        }
        setSelectedMonitorIndex(position);
    }

    /**
     * As in selectMonitor, the adapter is updated even when the CoreView call throws.
     */
    private void setControlMode(int controlMode)
    {
        try
        {
            surfaceActivity.getCoreView().setControlMode(controlMode);
        }
        catch (Exception e)
        {
        	Log.e(e);
        }
        updateControlModeAdapter(controlMode);
    }

    /**
     * Posted through handler2 so it runs on the main thread and after any state set before the
     * post, such as monitorCount in onSurfaceInit. The old section is removed first so that
     * sections do not pile up in dropdownContents.
     */
    private void refreshMonitorMenu()
    {

        handler2.post(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    if (monitorsButton.getTag() != null)
                        dropdownContents.removeView((View) monitorsButton.getTag());
                    List<String> strings = new ArrayList<String>();
                    List<View.OnClickListener> onClicks = new ArrayList<View.OnClickListener>();
                    // Labels are 1-based and listeners are 0-based. With three monitors the rows
                    // are filled from 1, 2 and 3, and clicking the second row selects index 1.
                    for (int ii = 1; ii <= monitorCount; ii++)
                    {
                        final int index = ii - 1;
                        final String monitorString = String.format(
                                getResources().getString(R.string.monitorS), String.valueOf(ii));
                        strings.add(monitorString);
                        onClicks.add(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                hidePanel(true);
                                selectMonitor(index);
                            }
                        });

                    }

                    monitorAdapter = new DropdownAdapter(strings.toArray(new String[strings.size()]), true);
                    LinearLayout mm = createSection(LayoutInflater.from(surfaceActivity),
                            5, getResources().getString(R.string.showMonitor),
                            monitorAdapter, onClicks.toArray(new View.OnClickListener[strings.size()]));

                    // With a single monitor the section is still rebuilt, but its button is
                    // hidden.
                    if (monitorCount <= 1)
                        monitorsButton.setVisibility(View.GONE);
                    else
                        monitorsButton.setVisibility(View.VISIBLE);
                    monitorsButton.setTag(mm);
                }
                catch (Exception e)
                {
                	Log.e(e);
                }
            }
        });

    }

    /**
     * Reverse of the control-mode listener order: a mode's position is its place in controlModes,
     * e.g. share is position 0 when watch is not offered. Any other value keeps the previous
     * selection.
     */
    private void updateControlModeAdapter(int controlMode)
    {
        if (controlModes.contains(controlMode))
            controlModeAdapter.setSelectedPosition(controlModes.indexOf(controlMode));
        controlModeAdapter.notifyDataSetChanged();
    }

    /**
     * If the core or its view is missing, the error is logged and the hosting activity is finished
     * instead of continuing without a session.
     */
    private void sendCtrlAltDelete()
    {
        try
        {
            surfaceActivity.getCoreView().sendCtrlAltDelete(surfaceActivity.getSessionToken());
        }
        catch (CoreMissingException e)
        {
        	Log.e("ActionBarPanelFragm", "Exception on single tap - finishing", e);
            getActivity().finish();
        }
        catch (CoreViewMissingException e)
        {
            Log.e(e);
            getActivity().finish();
        }
    }

    /**
     * Requests the new depth from the session and then moves the colour menu's selection to it,
     * even if the request failed.
     */
    private void setColorDepth(int colorDepth)
    {
        try
        {
            surfaceActivity.getCoreView().setColorDepth(colorDepth);
        }
        catch (Exception e)
        {
        	Log.e(e);
        }
        updateColourAdapter(colorDepth);
    }

    /**
     * The dialog receives touchForwarder and the compat action-bar height in pixels. showChat and
     * showFeedback pass the same arguments, except that feedback takes no session token.
     */
    private void showMessage()
    {
        surfaceActivity.getViewListener().showMessageDialog(
                surfaceActivity,
                surfaceActivity.getSessionToken(),
                touchForwarder,
                getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height),
                surfaceActivity.getKeyboardDevice());
    }

    /**
     * A depth that matches none of the four constants keeps the previous selection, but the
     * adapter is still notified.
     */
    private void updateColourAdapter(int colorDepth)
    {
        if (colorDepth == CoreView.COLOR_DEPTH_2)
            colourAdapter.setSelectedPosition(0);
        else if (colorDepth == CoreView.COLOR_DEPTH_16)
            colourAdapter.setSelectedPosition(1);
        else if (colorDepth == CoreView.COLOR_DEPTH_256)
            colourAdapter.setSelectedPosition(2);
        else if (colorDepth == CoreView.COLOR_DEPTH_HIGH)
            colourAdapter.setSelectedPosition(3);

        colourAdapter.notifyDataSetChanged();
    }

    private void showChat()
    {
        surfaceActivity.getViewListener().showChatDialog(
                surfaceActivity,
                surfaceActivity.getSessionToken(),
                touchForwarder,
                getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height),
                surfaceActivity.getKeyboardDevice());
    }

    private void showFeedback()
    {
        surfaceActivity.getViewListener().showFeedbackDialog(
                surfaceActivity,
                touchForwarder,
                getResources().getDimensionPixelSize(R.dimen.actionbar_compat_height),
                surfaceActivity.getKeyboardDevice());
    }

    /**
     * Posted so the bar's width is read on the main thread. It counts 7 button slots, or 8 when
     * the monitors button is visible, plus two title margins, and hides the exit button when the
     * bar is narrower than that.
     */
    private void updateHelpVisibility()
    {
        handler2.post(new Runnable()
        {
            @Override
            public void run()
            {

                int slotCount = 7;
                // Example: a slot width of 48, a margin of 8 and a visible monitors button give
                // 48*8 + 8*2 = 400. A bar 380 wide then hides the exit button.
                if (monitorsButton.getView().getVisibility() == View.VISIBLE)
                    slotCount = 8;
                // If the bar is too narrow for all buttons, hide the exit button
                if (mainBar.getView().getWidth() < (getResources().getDimension(
                        R.dimen.actionbar_compat_width)
                        * slotCount + (getResources().getDimension(
                        R.dimen.actionbar_compat_embedded_title_margin) * 2)))
                {
                    if (exitButton != null)
                        exitButton.setVisibility(View.GONE);
                }
                else
                {
                    if (exitButton != null)
                        exitButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each section is added to the same dropdownContents FrameLayout, so the sections overlap.
     * Which one shows depends on the visibility that selectMenuButton sets.
     */
    protected LinearLayout createSection(LayoutInflater inflater, int type, String title, DropdownAdapter adapter,
            View.OnClickListener[] onClickListeners)
    {
        LinearLayout ll = ActivityUtils.createActionBarDropdown(getActivity(), inflater, type, title, adapter,
                onClickListeners);
        dropdownContents.addView(ll);
        return ll;
    }

    /**
     * Does nothing before onCreateView has set topPanel. The override of interrupt also sets a
     * flag. An interrupt during the sleep ends in the caught InterruptedException, and an
     * interrupt just after the sleep is stopped by the flag check.
     */
    public void startHideTimer()
    {
        if (hideTimer != null)
            hideTimer.interrupt();

        if (topPanel != null)
        {
            hideTimer = new Thread()
            {
                private volatile boolean interrupted = false;

                @Override
                public void interrupt()
                {
                    super.interrupt();
                    this.interrupted = true;
                }

                public void run()
                {
                    try
                    {
                        sleep(10000L);
                        if (!this.interrupted)
                        {
                            // After ten seconds the thread closes the top panel only if it is
                            // visible and open, then always posts hidePanel(true) to close the
                            // dropdown. Both are posted because the timer thread must not touch
                            // views.
                            if (topPanel.getVisibility() == View.VISIBLE && topPanel.isOpened())
                                handler2.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        closePanel();
                                    }
                                });
                            handler2.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hidePanel(true);
                                }
                            });
                        }
                    }

                    catch (InterruptedException e)
                    {
                        Log.e(e);
                    }
                }
            };
            hideTimer.start();
        }
    }

    /**
     * Posted so it runs after any monitor-menu rebuild queued earlier on handler2, and the
     * selection therefore lands on the new adapter. It is skipped when there is at most one
     * monitor.
     */
    public void setSelectedMonitorIndex(final int position)
    {
        if (monitorCount > 1)
            handler2.post(new Runnable()
            {
                @Override
                public void run()
                {

                    monitorAdapter.setSelectedPosition(position);
                    monitorAdapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    protected void onLayoutFinished(Bundle savedInstanceState)
    {
        super.onLayoutFinished(savedInstanceState);

        // Position the spacer, centred unless a ratio was set by dragging
        handler2.post(new Runnable()
        {
            // Runs once the fragment's width is known. Undragged: a width of 800 and handleWidth
            // of 112 give (800-112)/2 = 344. Dragged with a ratio of 0.86: a width of 800 gives
            // 688, while a width of 600 gives 516, which is clamped to 488.
            @Override
            public void run()
            {
            	Log.d("ActionBarPanelFragm", "Spacer Ratio: " + spacerRatio);
                int padding;
                
                if(spacerRatio == -1)
                {
                    padding =  ( getView().getWidth() - handleWidth) / 2;
                }
                else
                {
                	padding = (int) (getView().getWidth() * spacerRatio );
                	
                	// Ensure it's not too far right.
                    if (padding > (getView().getWidth() - handleWidth))
                        padding = getView().getWidth() - handleWidth;
                }
                
                // The exit-button check is run here because it depends on the laid-out bar width.
                if (spacer != null)
                {
                    spacer.setLayoutParams(new LinearLayout.LayoutParams(padding, 0));

                    updateHelpVisibility();
                }
            }
        });

    }

    /**
     * Runs the whole update through handler2, so it can be called from any thread. monitorCount is
     * assigned before refreshMonitorMenu and setSelectedMonitorIndex post their own runnables, so
     * both see the new count, and the selection is queued after the rebuild.
     */
    public void onSurfaceInit(final CoreView coreView)
    {

        // Post check to main thread
        handler2.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    monitorCount = coreView.getMonitorCount();
                    int selectedMonitor = coreView.getSelectedMonitor();
                    int colorDepth = coreView.getColorDepth();
                    int controlMode = coreView.getControlMode();

                    Log.d("ActionBarPanelFragm", "On surface init core reports: " + monitorCount + " monitors, "
                            + colorDepth + " color mode, " + controlMode + " control mode, " + selectedMonitor
                            + " is selected monitor.");

                    refreshMonitorMenu();
                    updateHelpVisibility();
                    updateColourAdapter(colorDepth);

                    // The compact layout never builds the control-mode section, so
                    // controlModeAdapter would be null there. A resolved NONE leaves the existing
                    // selection alone.
                    if(!compact)
                    {
                    	int resolveControlMode = resolveControlMode(coreView);
                    	if (resolveControlMode != CoreView.CONTROL_MODE_NONE)
                    		updateControlModeAdapter(resolveControlMode);
                    }
                    	
                    setSelectedMonitorIndex(selectedMonitor);
                }

                catch (Exception e)
                {
                	// Any failure while reading the session's state finishes the activity.
                	Log.e(e);
                    surfaceActivity.finish();
                }
            }
        });
    }

    /**
     * Interrupts whichever timer is current without replacing it. The drawer-close listener calls
     * this so that a closed panel does not start a pending hide.
     */
    public void stopHideTimer()
    {
        if (hideTimer != null)
            hideTimer.interrupt();
    }

    /**
     * The order matters here. handler2 must exist before refreshMonitorMenu posts to it,
     * dropdownContents must be found before createSection adds to it, and the buttons must be
     * created before the add-section methods store their sections in the buttons' tags.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.component_view_actionbar, container, false);
        handler2 = new Handler();

        surfaceActivity = (SurfaceViewActivity) getActivity();

        topPanel = (SlidingDrawer) rootView.findViewById(R.id.topPanel);
        dropdownPanel = (SlidingDrawer) rootView.findViewById(R.id.dropdownPanel);
        FrameLayout panelContent = (FrameLayout) topPanel.findViewById(R.id.panelContent);
        dropdownContents = (FrameLayout) rootView.findViewById(R.id.dropdownContents);
        // Opening the drawer starts the ten-second hide timer and closing it stops the timer. Each
        // event also flips the handle's arrow icon.
        topPanel.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener()
        {
            @Override
            public void onDrawerOpened()
            {
                startHideTimer();
                handleImage.setImageResource(R.drawable.ic_arrow_up);
            }
        });
        topPanel.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener()
        {
            @Override
            public void onDrawerClosed()
            {
                stopHideTimer();
                handleImage.setImageResource(R.drawable.ic_arrow_down);
            }
        });
        mainBar = new ActionBar();

        // Finishes the activity before notifying the view listener, and it checks that both
        // surfaceActivity and the listener are non-null first.
        exitButton = new ActionBarButton(R.drawable.ic_menu_exit_view, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getActivity().finish();
                if (surfaceActivity != null && surfaceActivity.getViewListener() != null)
                    surfaceActivity.getViewListener().onViewerClosed();
            }
        });
        keyboardButton = new KeyboardButton();
        helpButton = new ActionBarButton(R.drawable.ic_menu_help, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                surfaceActivity.showTutorial();
            }
        });
        controlModeButton = new ActionBarButton(R.drawable.ic_menu_control_mode, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectMenuButton(controlModeButton);

            }
        });
        actionButton = new ActionBarButton(R.drawable.ic_menu_action, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectMenuButton(actionButton);
            }
        });

        coloursButton = new ActionBarButton(R.drawable.ic_menu_colors, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectMenuButton(coloursButton);

            }
        });
        monitorsButton = new ActionBarButton(R.drawable.ic_menu_monitors, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectMenuButton(monitorsButton);

            }
        });
        cursorButton = new CursorButton();

        mainBar.addLeftItem(exitButton);
        // The compact bar gets only the exit and monitors buttons, and setItemsEnabled(false)
        // disables its items. Only monitorsButton then takes part in selectMenuButton.
        if(!compact)
        {
        mainBar.addRightItem(monitorsButton);
        mainBar.addRightItem(coloursButton);
        mainBar.addRightItem(actionButton);
        mainBar.addRightItem(controlModeButton);
        mainBar.addRightItem(cursorButton);
        mainBar.addRightItem(keyboardButton);
        mainBar.addRightItem(helpButton);

        menuButtons.add(monitorsButton);
        menuButtons.add(coloursButton);
        menuButtons.add(actionButton);
        menuButtons.add(controlModeButton);
        }
        else
        {
        	mainBar.addRightItem(monitorsButton);
        	menuButtons.add(monitorsButton);
        	mainBar.setItemsEnabled(false);
        }

        // The bar's view is created after all items are added, so the items added above are in
        // place when its view is built.
        View topHeaderBar = mainBar.createView(getActivity(), inflater, null, savedInstanceState);

        panelContent.addView(topHeaderBar,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The view listener receives the built bar view, which lets the host adjust it.
        if (surfaceActivity != null && surfaceActivity.getViewListener() != null)
            surfaceActivity.getViewListener().onActionBarCreated(topHeaderBar);
        
        if(!compact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	panelContent.setAlpha(0.8f);

        if(!compact)
        {
        addControlModeSection(inflater);
        addActionsSection(inflater);
        }

        // The colour section is built in both layouts, and the monitor section is built from the
        // default count of 1 until onSurfaceInit rebuilds it.
        addColourSection(inflater);
        refreshMonitorMenu();
        // Touches on empty areas of the panel or the dropdown hide everything, through
        // hidePanelOnTouch.
        panelContent.setOnTouchListener(hidePanelOnTouch);
        dropdownContents.setOnTouchListener(hidePanelOnTouch);
        // In the compact layout the top drawer's own handle becomes handleImage, so the drawer
        // listeners still change its arrow icon and the mini handle is hidden.
        if (!compact)
            initActionBarPanel(inflater, savedInstanceState, rootView);
        else
            {
            rootView.findViewById(R.id.miniActionBarHandle).setVisibility(View.GONE);

            mainBar.getView().setBackgroundResource(android.R.color.transparent);
            handleImage = ((ImageView) topPanel.findViewById(R.id.panelHandle));
            handleImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            handleImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

        return rootView;
    }

    /**
     * Interrupts the shared timer so that no hide is posted to a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (hideTimer != null)
            hideTimer.interrupt();
    }

    @Override
    public void onPause()
    {
        // The host activity is cast to KeyboardAwareActivity here and in onResume, so this
        // fragment relies on being hosted by one.
        super.onPause();

        ((KeyboardAwareActivity) getActivity()).removeListener(activityListener);

    }

    /**
     * Each resume starts with the top panel closed and, in the non-compact layout, the mini bar
     * open. It then starts listening for keyboard changes.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (miniTopPanel != null)
            miniTopPanel.open();
        topPanel.close();
        ((KeyboardAwareActivity) getActivity()).addListener(activityListener);
    }

    /**
     * Shared by the main and mini keyboard buttons. A press restarts the hide timer and then
     * toggles the keyboard based on the activity's own visibility flag, not on the button's
     * checked state, which activityListener updates afterwards.
     */
    private class KeyboardButton extends ActionBarButton
    {
        KeyboardButton()
        {
            super(R.drawable.ic_menu_keyboard, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    startHideTimer();
                    if (surfaceActivity.isKeyboardVisible())
                    {
                        // Hide the software keyboard
                        if (surfaceActivity.getViewListener().getActiveDialog() != null)
                            try
                            {
                                // When a dialog is active, the keyboard is hidden from the
                                // dialog's input view. If that throws, it falls back to hiding it
                                // at activity level, and hideSoftKeyboard is called in either
                                // case.
                                ActivityUtils.hideKeyboardFrom(surfaceActivity, surfaceActivity.getViewListener().getActiveDialog()
                                        .getInputView());
                            }
                            catch (Exception e)
                            {
                                ActivityUtils.hideKeyboard(surfaceActivity);
                                Log.e(e);
                            }
                        surfaceActivity.hideSoftKeyboard();

                    }
                    else
                    {
                        try
                        {
                            surfaceActivity.showSoftKeyboard();
                        }
                        catch (CoreMissingException e)
                        {
                        	Log.e(e);
                        }
                    }
                }
            });

        }
    }

    /**
     * Shared by the main and mini cursor buttons. Both read the main cursorButton's state, flip
     * it, and write the result to both buttons and to the surface, so the pair never disagrees
     * whichever one is pressed.
     */
    private class CursorButton extends ActionBarButton
    {

        CursorButton()
        {
            super(R.drawable.ic_menu_cursor, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean check = cursorButton.getCheckable().isChecked() ? false : true;
                    miniCursorButton.getCheckable().setChecked(check);
                    cursorButton.getCheckable().setChecked(check);
                    surfaceActivity.setCursorVisible(check);
                }
            });
        }
    }
}
