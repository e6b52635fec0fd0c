/*
 * Opens SurfaceViewActivity on a CoreModImpl session and drives it as a user would, printing which
 * core calls each input produced. openViewer builds the core, accepts and connects a tutor's
 * session, marks the app as launched, and registers this class as the viewer's static listener. It
 * then runs the GL renderer's surface callbacks by hand. example sends touches, a key click and
 * committed text, and after each one print reads the core's recorded calls for the named methods,
 * showing only those not printed before. Of the listener methods, getCoreMod and
 * getPositionListener return working objects, and the rest do nothing or return null.
 */
package com.zalmetix.library.clientviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.CoreMod;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;
import com.zalmetix.library.clientviewer.activity.KeyboardAwareActivity;
import com.zalmetix.library.clientviewer.activity.SurfaceViewActivity;
import com.zalmetix.library.clientviewer.util.BundleUtils;
import com.zalmetix.library.common.activity.AppState;
import com.zalmetix.library.common.ui.EditTextOverlay;
import com.zalmetix.library.keyboard.KeyboardResources;
import com.zalmetix.library.keyboard.activity.KeyboardTestingActivity;
import com.zalmetix.library.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example: a caller of the library opens the interactive viewer on a tutor's session of the core
 * stand-in. A tap, a drag, F5 on the custom keyboard and typed text reach the core as mouse and
 * key events, which it prints; then it opens the keyboard testing screen.
 * Run: mvn -B -q test -Dtest=ViewerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerExample implements SurfaceViewActivity.SurfaceViewListener
{
    /**
     * Set in openViewer. The getCoreMod wrapper and print both read it, so openViewer must run
     * first.
     */
    CoreModImpl core;
    /**
     * The token that acceptSession returns. The session's notification callback reads this field.
     */
    int session;
    /**
     * For each call name, how many recorded calls print has already shown.
     */
    private final Map<String, Integer> printed = new HashMap<>();

    @Test
    public void example() throws Exception
    {
        SurfaceViewActivity viewer = openViewer();
        System.out.println("Viewer on session " + session + ": view " + viewer.getCoreView().getToken() + ", keyboard "
                + viewer.getKeyboardDevice().getToken() + ", mouse " + viewer.getMouseDevice().getToken());
        // touchCatcher takes the touches. A down and an up at (100, 200) make a tap; down, a move
        // to (150, 250) and up make a drag.
        View screen = viewer.findViewById(R.id.touchCatcher);
        touch(screen, MotionEvent.ACTION_DOWN, 100, 200);
        touch(screen, MotionEvent.ACTION_UP, 100, 200);
        // idle(500) runs the work the viewer posted or delayed within the next 500 ms, so it can
        // reach the core before the calls are read.
        idle(500);
        print("Tap", "sendMouseMove", "sendMouseClick");

        touch(screen, MotionEvent.ACTION_DOWN, 100, 200);
        touch(screen, MotionEvent.ACTION_MOVE, 150, 250);
        touch(screen, MotionEvent.ACTION_UP, 150, 250);
        idle(500);
        print("Drag", "sendMouseMove", "sendMouseClick");

        // F5 in the custom keyboard's function key row
        viewer.findViewById(KeyboardResources.IdResources.keyF5).performClick();
        print("F5", "sendKey");

        // The soft keyboard types into the viewer's capture field
        InputConnection ime = viewer.findViewById(R.id.clientInput).onCreateInputConnection(new EditorInfo());
        // commitText goes straight into the capture field's input connection, as the soft keyboard
        // would send it.
        ime.commitText("hi", 1);
        print("Typed hi", "sendChar");

        // Builds the keyboard testing screen by itself and prints the class of the fragment in its
        // modifier keys container.
        KeyboardTestingActivity keys = Robolectric.buildActivity(KeyboardTestingActivity.class).setup().get();
        System.out.println("Keyboard testing screen: " + keys.getSupportFragmentManager()
                .findFragmentById(KeyboardResources.IdResources.modifierKeys).getClass().getSimpleName());
    }

    /**
     * Connects a tutor's session on a new core and opens the viewer on it. Robolectric draws no
     * GL surface, so the viewer's renderer is told on its GL thread that the surface exists.
     */
    SurfaceViewActivity openViewer() throws InterruptedException
    {
        // The core keeps its files under the app's files directory.
        core = new CoreModImpl(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        // tutorAppears returns the tutor's node id. acceptSession gets that id in its JSON, and
        // connectSession then connects it.
        int tutor = core.tutorAppears("Tutor");
        // The session's status changes reach the viewer's listeners for its token
        session = core.acceptSession(core.getUserId(), 1, "{\"Node\":" + tutor + "}", new Notifiable()
        {
            @Override
            public void onNotification(int code, int a1, int a2, int a3)
            {
                // Builds a Session from getCoreMod() and the session field on each notification,
                // rather than holding one.
                new Session(getCoreMod(), session).onNotification(code, a1, a2, a3);
            }
        });
        core.connectSession(tutor);

        // The app has been through its splash screen
        AppState.launched = true;
        // Static, so it must be set before the activity is built. The viewer calls back into this
        // class for its core and keyboard listener.
        BasicSurfaceViewActivity.listener = this;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurfaceViewActivity.class);
        // The session token reaches the viewer through its extras.
        intent.putExtras(BundleUtils.createBundle(session));
        SurfaceViewActivity viewer = Robolectric.buildActivity(SurfaceViewActivity.class, intent).setup().get();

        GLSurfaceView surface = (GLSurfaceView) viewer.findViewById(R.id.surfaceView);
        // GLSurfaceView keeps its renderer in the private field mRenderer, which is read by
        // reflection so its callbacks can be called here.
        final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
        // Run on the GL thread, where the renderer expects them, with a 480 by 800 surface. The GL
        // arguments are null because no GL objects exist here.
        onGlThread(surface, new Runnable()
        {
            @Override
            public void run()
            {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, 480, 800);
            }
        });
        // The core view's start, which the surface queued
        onGlThread(surface, null);
        // idle(0) runs what the GL work posted to the main looper without moving the clock.
        idle(0);
        return viewer;
    }

    private static void onGlThread(GLSurfaceView surface, final Runnable r) throws InterruptedException
    {
        // The latch lets the caller wait for the queued event. await waits at most 10 seconds and
        // then returns either way.
        final CountDownLatch done = new CountDownLatch(1);
        surface.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (r != null)
                {
                    r.run();
                }
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }

    static void touch(View view, int action, float x, float y)
    {
        // Each event gets now as both its down time and its event time, with no meta keys set.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void idle(long ms)
    {
        // Moves the paused main looper's clock on by ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Prints the calls of those names that reached the core since the last print. */
    private void print(String what, String... calls)
    {
        StringBuilder line = new StringBuilder(what + ":");
        for (String call : calls)
        {
            // getSent gives every recorded call of that name with its arguments, in order.
            List<Object[]> sent = core.getSent(call);
            // put stores the new count and returns the old one. For example, 3 moves after the tap
            // and 5 after the drag means the drag line prints entries 3 and 4 only; null on the
            // first print means starting from 0.
            Integer from = printed.put(call, sent.size());
            for (Object[] args : sent.subList(from == null ? 0 : from, sent.size()))
            {
                line.append(" ").append(call).append(Arrays.toString(args));
            }
        }
        System.out.println(line);
    }

    /* The listener: the viewer's calls to its caller */

    @Override
    public CoreInterfaceable getCoreMod()
    {
        // A new wrapper on each call, all pointing at the same core field and its user id.
        return new CoreInterfaceable()
        {
            @Override
            public CoreMod getCoreMod()
            {
                return core;
            }

            @Override
            public int getUserId()
            {
                return core.getUserId();
            }
        };
    }

    @Override
    public KeyboardAwareActivity.KeyboardListener getPositionListener()
    {
        // Keyboard opening and closing are ignored.
        return new KeyboardAwareActivity.KeyboardListener()
        {
            @Override
            public void onKeyboardClosed(int diff)
            {
            }

            @Override
            public void onKeyboardOpened(int diff)
            {
            }
        };
    }

    /**
     * The listener methods from here to the end do nothing or return null, so the example offers
     * the viewer no overlay, no active dialog and no message, chat or feedback dialogs.
     */
    @Override
    public void setCoreView(CoreView view)
    {
    }

    @Override
    public void onFinished()
    {
    }

    @Override
    public void onError()
    {
    }

    @Override
    public void onClientDisconnected()
    {
    }

    @Override
    public void onPause(int coreToken)
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public EditTextOverlay getDisplayInfo()
    {
        return null;
    }

    @Override
    public void attachTouchListener(SurfaceViewActivity activity, int x, View.OnTouchListener touch, int y, int z)
    {
    }

    @Override
    public void attachTouchListenerAt(SurfaceViewActivity activity, View.OnTouchListener touch, int i, int j)
    {
    }

    @Override
    public void detachTouchListener(SurfaceViewActivity activity, int x, View.OnTouchListener touch, int y, int z)
    {
    }

    @Override
    public void attachCursorView(View cursorView)
    {
    }

    @Override
    public void onViewportChanged(int w, int h)
    {
    }

    @Override
    public void onSessionEnded()
    {
    }

    @Override
    public void onViewerClosed()
    {
    }

    @Override
    public void onActionBarCreated(View actionBar)
    {
    }

    @Override
    public SurfaceViewActivity.ViewerDialog getActiveDialog()
    {
        return null;
    }

    @Override
    public void showMessageDialog(SurfaceViewActivity activity, int sessionToken, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice)
    {
    }

    @Override
    public void showChatDialog(SurfaceViewActivity activity, int sessionToken, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice)
    {
    }

    @Override
    public void showFeedbackDialog(SurfaceViewActivity activity, View.OnTouchListener touchForwarder, int topOffset, HciDevice keyboardDevice)
    {
    }
}
