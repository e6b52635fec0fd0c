package com.zalmetix.library.clientviewer;

import static com.zalmetix.library.clientviewer.ViewerExample.idle;
import static com.zalmetix.library.clientviewer.ViewerExample.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.clientviewer.actionbar.ActionBarPanelFragment;
import com.zalmetix.library.clientviewer.actionbar.TutorialFragment;
import com.zalmetix.library.clientviewer.activity.SurfaceViewActivity;
import com.zalmetix.library.common.adapters.DropdownAdapter;
import com.zalmetix.library.keyboard.KeyboardResources;
import com.zalmetix.library.res.R;
import com.zalmetix.library.view.SlidingDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The interactive viewer's input reaching the core: the example's caller opens it on a tutor's
 * session of the core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerInputTest
{
    private ViewerExample caller = new ViewerExample();
    private SurfaceViewActivity viewer;
    private int mouse, keyboard, view;

    @Before
    public void openViewer() throws Exception
    {
        viewer = caller.openViewer();
        mouse = viewer.getMouseDevice().getToken();
        keyboard = viewer.getKeyboardDevice().getToken();
        view = viewer.getCoreView().getToken();
    }

    @After
    public void closeViewer()
    {
        // The panel's 10 s hide timer would otherwise fire in a later test
        panel().stopHideTimer();
        viewer.finish();
    }

    @Test
    public void touch_reachesCoreAsClicksAndMoves_orAtTheCursorInCursorMode()
    {
        View screen = viewer.findViewById(R.id.touchCatcher);
        tap(screen, 100, 200);
        touch(screen, MotionEvent.ACTION_DOWN, 100, 200);
        touch(screen, MotionEvent.ACTION_MOVE, 150, 250);
        touch(screen, MotionEvent.ACTION_UP, 150, 250);
        idle(500);
        // A long press holds the left button down until the finger lifts
        touch(screen, MotionEvent.ACTION_DOWN, 150, 250);
        idle(1000);
        touch(screen, MotionEvent.ACTION_UP, 150, 250);
        idle(500);
        assertSent("sendMouseClick", mouse, 1, mouse, 0, mouse, 1, mouse, 0);
        assertSent("sendMouseMove", view, mouse, 100, 200, view, mouse, 150, 250, view, mouse, 150, 250, view, mouse, 150, 250);

        button(R.drawable.ic_menu_cursor).performClick();
        idle(100);
        View cursor = viewer.findViewById(R.id.cursorView);
        tap(screen, 10, 10);
        List<Object[]> moves = caller.core.getSent("sendMouseMove");
        assertArrayEquals(new Object[] {view, mouse, cursor.getWidth() / 2, cursor.getHeight() / 2}, moves.get(moves.size() - 1));
    }

    @Test
    public void twoFingerGesture_startsPanningOnlyFromItsOwnMovement()
    {
        // Two fingers rest and lift, then two fingers land elsewhere: neither gesture moves
        View screen = viewer.findViewById(R.id.touchCatcher);
        View pan = viewer.findViewById(R.id.moveImage);
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        twoFingers(screen, MotionEvent.ACTION_POINTER_2_DOWN, 100, 100);
        twoFingers(screen, MotionEvent.ACTION_POINTER_2_UP, 100, 100);
        touch(screen, MotionEvent.ACTION_UP, 100, 100);
        touch(screen, MotionEvent.ACTION_DOWN, 300, 500);
        twoFingers(screen, MotionEvent.ACTION_POINTER_2_DOWN, 300, 500);
        idle(0);
        assertEquals(View.GONE, pan.getVisibility());
    }

    @Test
    public void typedText_reachesCoreAsCharacters_andDeletionsAsBackspaces()
    {
        InputConnection ime = viewer.findViewById(R.id.clientInput).onCreateInputConnection(new EditorInfo());
        ime.commitText("hi", 1);
        ime.deleteSurroundingText(1, 0);
        ime.deleteSurroundingText(1, 0);
        // A space ends the word and clears the field; deletions then come on an empty field
        ime.commitText("a ", 1);
        ime.deleteSurroundingText(1, 0);
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        assertSent("sendChar", keyboard, 'h', keyboard, 'i', keyboard, 'a', keyboard, ' ', keyboard, 'z');
        assertSent("sendKey", keyboard, 57, true, keyboard, 57, false, keyboard, 57, true, keyboard, 57, false,
                keyboard, 57, true, keyboard, 57, false, keyboard, 57, true, keyboard, 57, false);
    }

    @Test
    public void customKeyboard_sendsFunctionKeyCodes_andLatchesModifiers()
    {
        // Ctrl+F5: a double tap latches Ctrl down, a single tap releases it
        View ctrl = viewer.findViewById(KeyboardResources.IdResources.keyCtrl);
        touch(ctrl, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ctrl, MotionEvent.ACTION_UP, 5, 5);
        idle(100);
        tap(ctrl, 5, 5);
        viewer.findViewById(KeyboardResources.IdResources.keyF5).performClick();
        tap(ctrl, 5, 5);
        assertSent("sendKey", keyboard, 17, true, keyboard, 34, true, keyboard, 34, false, keyboard, 17, false);
    }

    @Test
    public void softKeyboardOpening_showsFunctionKeyRow_whenTheTutorAllowsFunctionKeys()
    {
        // The viewport shrinks by more than a quarter of the screen when the soft keyboard opens
        View row = viewer.findViewById(R.id.customKeyboard);
        viewer.onResize(480, 400);
        assertEquals(View.GONE, row.getVisibility());
        viewer.onResize(480, 800);
        caller.core.setTaggedBool(caller.session, 149, true);
        viewer.onResize(480, 400);
        assertEquals(View.VISIBLE, row.getVisibility());
        viewer.onResize(480, 800);
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void actionBarPanel_sendsCtrlAltDelAndColourDepthToCore()
    {
        choose(R.drawable.ic_menu_action, 0);
        assertSent("invokeAction", caller.session, "{\"Action\":1}");
        choose(R.drawable.ic_menu_colors, 0);
        assertEquals(1, caller.core.getTaggedInt(view, 178, -1));
    }

    @Test
    public void controlModeSection_setsAndTicksTheModeTapped_whenWatchIsNotOffered()
    {
        // The tutor offers share and control but not watch; a viewer opened now lists those two
        caller.core.setTaggedBool(caller.session, 143, true);
        caller.core.setTaggedBool(caller.session, 144, true);
        viewer = Robolectric.buildActivity(SurfaceViewActivity.class, viewer.getIntent()).setup().get();
        ListView modes = choose(R.drawable.ic_menu_control_mode, 0);
        assertEquals(0, caller.core.getTaggedInt(view, 36, -1));
        assertEquals(0, ((DropdownAdapter) modes.getAdapter()).getSelectedPosition());
    }

    @Test
    public void exitButton_showsOnlyWhenTheBarHasRoomForEveryButton() throws Exception
    {
        // 8 buttons need 416 px: none on the default 320 px wide screen, room on a 480 px one
        assertEquals(View.GONE, button(R.drawable.ic_menu_exit_view).getVisibility());
        closeViewer();
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        openViewer();
        assertEquals(View.VISIBLE, button(R.drawable.ic_menu_exit_view).getVisibility());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void actionBar_takesTapsThroughTheWindow_andTheMiniBarMovesWithItsArrow()
    {
        // The tutor's machine has two monitors, as the surface reports them
        caller.core.setTaggedInt(view, 201, 2);
        panel().onSurfaceInit(viewer.getCoreView());
        idle(0);
        SlidingDrawer bar = (SlidingDrawer) viewer.findViewById(R.id.topPanel);
        SlidingDrawer mini = (SlidingDrawer) viewer.findViewById(R.id.miniTopPanel);
        View arrow = viewer.findViewById(R.id.miniActionBarHandle);
        View miniBar = viewer.findViewById(R.id.miniActionBarContent);
        // The tutorial that the viewer opens with is closed first
        tapInWindow(centre(viewer.findViewById(R.id.closeTutorial)));
        assertNull(viewer.getSupportFragmentManager().findFragmentById(android.R.id.content));

        // Bar closed: the screen just under the mini bar, away from its arrow, is the remote screen
        int[] below = at(miniBar, 0, miniBar.getHeight() + 10);
        below[0] = at(arrow, arrow.getWidth(), 0)[0] + 50;
        tapInWindow(below);
        assertSent("sendMouseClick", mouse, 1, mouse, 0);
        assertTrue(mini.isOpened());
        // The top panel's own arrow is the handle only in compact mode
        assertEquals(0, viewer.findViewById(R.id.panelHandle).getWidth());

        tapInWindow(centre(arrow));
        assertTrue(bar.isOpened());
        View screen = button(R.drawable.ic_menu_monitors);
        tapInWindow(centre(screen));
        assertTrue(((ActionBarButton) screen.getTag()).getCheckable().isChecked());
        tapInWindow(centre(button(R.drawable.ic_menu_cursor)));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.cursorView).getVisibility());
        tapInWindow(centre(button(R.drawable.ic_menu_keyboard)));
        assertTrue(shadowOf(viewer.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        tapInWindow(centre(button(R.drawable.ic_menu_help)));
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof TutorialFragment);
        tapInWindow(centre(viewer.findViewById(R.id.closeTutorial)));
        tapInWindow(centre(arrow));
        assertFalse(bar.isOpened());
        assertTrue(mini.isOpened());

        // A drag from Move takes the mini bar and its arrow along
        int left = at(miniBar, 0, 0)[0];
        int[] move = centre(button(R.drawable.ic_menu_move));
        touchInWindow(MotionEvent.ACTION_DOWN, move[0], move[1]);
        touchInWindow(MotionEvent.ACTION_MOVE, move[0] + 150, move[1]);
        touchInWindow(MotionEvent.ACTION_UP, move[0] + 150, move[1]);
        idle(0);
        assertNotEquals(left, at(miniBar, 0, 0)[0]);
        assertEquals(at(miniBar, 0, 0)[0], at(arrow, 0, 0)[0]);

        // Dragged to just inside the left edge, they stop at the edge
        int edge = at(panel().getView(), 0, 0)[0];
        move = centre(button(R.drawable.ic_menu_move));
        touchInWindow(MotionEvent.ACTION_DOWN, move[0], move[1]);
        touchInWindow(MotionEvent.ACTION_MOVE, edge + arrow.getWidth() / 2 - 1, move[1]);
        touchInWindow(MotionEvent.ACTION_UP, edge + arrow.getWidth() / 2 - 1, move[1]);
        idle(0);
        assertEquals(edge, at(arrow, 0, 0)[0]);
    }

    /* Helpers */

    private ActionBarPanelFragment panel()
    {
        return (ActionBarPanelFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.panelContent);
    }

    /** A point of that view, in the window's coordinates. */
    private static int[] at(View target, int x, int y)
    {
        int[] point = new int[2];
        target.getLocationInWindow(point);
        point[0] += x;
        point[1] += y;
        return point;
    }

    private static int[] centre(View target)
    {
        return at(target, target.getWidth() / 2, target.getHeight() / 2);
    }

    /** A finger's touch, dispatched through the viewer's window as the screen hands it on. */
    private void touchInWindow(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tapInWindow(int[] point)
    {
        touchInWindow(MotionEvent.ACTION_DOWN, point[0], point[1]);
        touchInWindow(MotionEvent.ACTION_UP, point[0], point[1]);
        idle(500);
    }

    /** Two fingers, at (x, y) and 100 px to its right, on that view. */
    private static void twoFingers(View target, int action, float x, float y)
    {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++)
        {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = x + 100 * i;
            points[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, points, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** A tap: the viewer takes it as one once the double-tap time has passed. */
    private static void tap(View target, float x, float y)
    {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /** Opens the action bar section of that button and picks the item at that position. */
    private ListView choose(int icon, int position)
    {
        View button = button(icon);
        button.performClick();
        idle(0);
        LinearLayout section = (LinearLayout) ((ActionBarButton) button.getTag()).getTag();
        ListView items = (ListView) section.findViewById(R.id.dropdownListView);
        items.performItemClick(null, position, 0);
        idle(0);
        return items;
    }

    /** The first action bar button that shows that icon. */
    private View button(int icon)
    {
        List<View> views = new ArrayList<>();
        views.add(viewer.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++)
        {
            View v = views.get(i);
            if (v.getTag() instanceof ActionBarButton
                    && shadowOf(((ImageView) v.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId() == icon)
            {
                return v;
            }
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++)
            {
                views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        throw new AssertionError("No button with icon " + icon);
    }

    /** The arguments of every call of that name the core received, flattened in order. */
    private void assertSent(String call, Object... expected)
    {
        List<Object> sent = new ArrayList<>();
        for (Object[] args : caller.core.getSent(call))
        {
            for (Object arg : args)
            {
                sent.add(arg);
            }
        }
        assertArrayEquals(call, expected, sent.toArray());
    }
}
