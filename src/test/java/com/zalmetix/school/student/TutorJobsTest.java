package com.zalmetix.school.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.library.clientviewer.activity.BasicSurfaceViewActivity;
import com.zalmetix.library.clientviewer.activity.ShowSurfaceViewActivity;
import com.zalmetix.library.clientviewer.util.Bundles;
import com.zalmetix.library.clientviewer.view.CoreSurfaceView;
import com.zalmetix.school.student.activity.ScreenCaptureActivity;
import com.zalmetix.school.student.service.NativeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the tutor does to the device: shows its screen, asks for this screen, pushes a URL, and
 * hears the device's status. The core stand-in plays the tutor.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorJobsTest
{
    private AppDriver driver;
    private CoreModImpl core;
    /**
     * Session token from connectTutor; view is set by startShow and surface only after it, so
     * idleGl needs startShow to have run.
     */
    private int session;
    private int view;
    private CoreSurfaceView surface;

    @Before
    public void connectTutor()
    {
        driver = new AppDriver();
        driver.launch();
        core = driver.core();
        int tutor = core.tutorAppears("Tutor");
        driver.idle();
        session = core.connectSession(tutor);
        driver.idle();
    }

    @After
    public void tearDown()
    {
        // Ends a show a failed test left running, so the next may start one.
        core.notify(session, 18, 0, 0);
        // Idle before shutdown so work posted by the notice runs while the driver is still up.
        driver.idle();
        driver.shutdown();
    }

    /** The next activity anything started, of that class or action, skipping others; or null. */
    private Intent started(String classOrAction)
    {
        Intent intent;
        // Each intent taken here leaves the queue, including those that do not match, so a later
        // call will not see skipped starts.
        while ((intent = shadowOf(driver.app).getNextStartedActivity()) != null)
        {
            // Matches an implicit intent by action, as with ACTION_VIEW, or an explicit one by
            // component class name.
            if (classOrAction.equals(intent.getAction()) || (intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName())))
            {
                return intent;
            }
        }
        return null;
    }

    /**
     * Lets the GL thread run what is queued on it and what that queues in turn (the surface's
     * creation, the view's lifecycle, its size).
     */
    private void idleGl() throws InterruptedException
    {
        // Three rounds: each marker runnable runs only after everything queued before it, and what
        // those tasks queue lands behind the marker, so each round flushes one more level; a GL
        // thread stuck for 5 s fails the assertion.
        for (int i = 0; i < 3; i++)
        {
            final CountDownLatch done = new CountDownLatch(1);
            surface.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    done.countDown();
                }
            });
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * The tutor shows its screen; the viewer the app starts gets its surface. Robolectric has no
     * EGL, so the GL thread never creates the surface: the renderer's onSurfaceCreated call is
     * made on the GL thread here.
     */
    private ActivityController<ShowSurfaceViewActivity> startShow() throws InterruptedException
    {
        view = core.startShow(session);
        driver.idle();
        Intent intent = started(ShowSurfaceViewActivity.class.getName());
        assertNotNull(intent);
        // setup takes the viewer through create, start and resume, as a real start would.
        ActivityController<ShowSurfaceViewActivity> viewer = Robolectric.buildActivity(ShowSurfaceViewActivity.class, intent).setup();
        driver.idle();
        surface = (CoreSurfaceView) viewer.get().findViewById(com.hp.cm.student.R.id.surfaceView);
        // The listener is read on the test thread and called from the GL queue.
        final CoreSurfaceView.SurfaceCreatedListener created = surface.getOnSurfaceCreatedListener();
        surface.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                created.onSurfaceCreated();
            }
        });
        idleGl();
        return viewer;
    }

    private static MotionEvent twoFingers(float x0, float y0, float x1, float y1)
    {
        // Pointer ids are 0 (the default) and 1; the event is a two-pointer ACTION_MOVE with zero
        // times, meta and button state, precision 1, and no device, edge flags, source or flags.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        properties[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tutorShow_startsViewerOnNotice_attachesView_pansAndZooms_endsOnNotice() throws Exception
    {
        ActivityController<ShowSurfaceViewActivity> viewer = startShow();

        // Attached to the tutor's session, started (the size is set once it starts), no spinner.
        assertEquals(session, (int) core.getView(view)[0]);
        assertEquals(View.GONE, viewer.get().findViewById(com.hp.cm.student.R.id.progressBar).getVisibility());
        assertTrue(core.isThreadRegistered(2));
        assertTrue(core.getTaggedInt(view, 34, -1) != -1);

        // Two fingers moving together pan once past the threshold.
        surface.dispatchTouchEvent(twoFingers(100, 100, 200, 100));
        surface.dispatchTouchEvent(twoFingers(140, 100, 240, 100));
        surface.dispatchTouchEvent(twoFingers(180, 130, 280, 130));
        // The midpoints run (150,100), (190,100), (230,130); the asserted 40 and -30 equal the
        // last step alone, 40 across and 30 down with y negated, so the first 40-pixel step only
        // crosses the threshold.
        assertEquals(40, core.getView(view)[1], 0.01);
        assertEquals(-30, core.getView(view)[2], 0.01);

        // Lifting a finger refits the view; spreading two fingers zooms.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        // The single-pointer ACTION_UP ends the gesture and the pan held at index 1 of the view
        // array returns to 0.
        assertEquals(0, core.getView(view)[1], 0.01);
        // Finger spreads are 100, 140 and 200; the asserted zoom 200/140 is again measured from
        // the second event, and it is read only after idleGl so GL-queued work has run.
        surface.dispatchTouchEvent(twoFingers(100, 100, 200, 100));
        surface.dispatchTouchEvent(twoFingers(80, 100, 220, 100));
        surface.dispatchTouchEvent(twoFingers(50, 100, 250, 100));
        idleGl();
        assertEquals(200f / 140f, core.getView(view)[3], 0.01);

        core.notify(session, 18, 0, 0);
        driver.idle();
        idleGl();
        assertTrue(viewer.get().isFinishing());
        // Ending the show removes the view and unregisters the thread the show registered.
        assertNull(core.getView(view));
        assertFalse(core.isThreadRegistered(2));
        // A later show may start.
        assertNull(BasicSurfaceViewActivity.listener);
    }

    @Test
    public void tutorShow_pausedViewer_isLockedAndRelaunchedOnTheSession() throws Exception
    {
        ActivityController<ShowSurfaceViewActivity> viewer = startShow();

        viewer.pause();
        assertTrue(NativeService.getInstance().isScreenShareOverlayActive());
        // The viewer relaunches after 9 s while it stays paused.
        Intent relaunch = null;
        // Polls up to 150 times 100 ms, about 15 s, leaving room for the 9 s delay; each pass
        // idles so the delayed start gets posted.
        for (int i = 0; i < 150 && relaunch == null; i++)
        {
            Thread.sleep(100);
            driver.idle();
            relaunch = started(ShowSurfaceViewActivity.class.getName());
        }
        assertNotNull(relaunch);
        // The relaunch carries the same session in its extras.
        assertEquals(session, Bundles.pullSessionSetup(relaunch.getExtras()));
        Activity again = Robolectric.buildActivity(ShowSurfaceViewActivity.class, relaunch).setup().get();
        driver.idle();
        assertFalse(again.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenCapture_requestedByTutor_sendsFramesToThePipeAtTheInterval_untilStopped() throws Exception
    {
        // Synchronized because the projection calls may come on threads other than the test's.
        final List<String> projection = Collections.synchronizedList(new ArrayList<String>());
        final Binder binder = new Binder();
        // A local Binder whose IMediaProjection records start and stop in order, so the test can
        // check the app starts it and later stops it.
        binder.attachInterface(new IMediaProjection.Default()
        {
            @Override
            public void start(IMediaProjectionCallback callback)
            {
                projection.add("start");
            }

            @Override
            public void stop()
            {
                projection.add("stop");
            }

            @Override
            public IBinder asBinder()
            {
                return binder;
            }
        }, IMediaProjection.class.getName());

        // The tutor names a pipe in the app's folder and a 300 ms interval.
        File pipe = new File(driver.app.getFilesDir(), "capture.pipe");
        assertTrue(pipe.createNewFile());
        core.setTaggedString(session, 249, pipe.getPath());
        core.setTaggedInt(session, 76, 300);
        core.notify(session, 38, 0, 0);
        driver.idle();
        Intent intent = started(ScreenCaptureActivity.class.getName());
        assertNotNull(intent);
        Activity capture = driver.open(intent);
        // The capture activity asks for consent with a start for result, which the test answers
        // below.
        Intent consent = shadowOf(capture).getNextStartedActivityForResult().intent;

        // The user grants; the platform's answer carries the projection.
        Bundle grant = new Bundle();
        // Stored under the platform's projection extra key, where the answer is read.
        grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        // Taken before granting; with a 300 ms interval, two frames cannot both arrive before 600
        // ms, as checked below.
        long granted = System.currentTimeMillis();
        shadowOf(capture).receiveResult(consent, Activity.RESULT_OK, new Intent().putExtras(grant));
        driver.idle();
        assertEquals(Collections.singletonList("start"), projection);
        assertTrue(capture.isFinishing());

        // The display shows red, then blue: one PNG of the screen's size each reaches the pipe.
        ImageReader reader = ReflectionHelpers.getField(NativeService.getInstance().getScreenCapture(), "mReader");
        assertEquals(capture.getResources().getDisplayMetrics().widthPixels, reader.getWidth());
        List<Bitmap> frames = new ArrayList<>();
        for (int color : new int[] {Color.RED, Color.BLUE})
        {
            // Drawing into the reader's surface needs the native graphics mode this test is
            // annotated with.
            Canvas canvas = reader.getSurface().lockHardwareCanvas();
            canvas.drawColor(color);
            reader.getSurface().unlockCanvasAndPost(canvas);
            // Waits up to 5 s for the frame count to reach 1 after red and 2 after blue.
            for (int i = 0; i < 50 && (frames = framesIn(pipe)).size() < (color == Color.RED ? 1 : 2); i++)
            {
                Thread.sleep(100);
            }
            // The newest frame's pixel shows the colour just drawn.
            assertEquals(color, frames.get(frames.size() - 1).getPixel(10, 10));
        }
        assertTrue(System.currentTimeMillis() - granted >= 600);
        assertEquals(2, frames.size());
        assertEquals(reader.getHeight(), frames.get(0).getHeight());

        // Stopped: the grant is released and no frame follows.
        core.notify(session, 39, 0, 0);
        driver.idle();
        // Stopping releases the projection, so stop is the last call recorded.
        assertEquals("stop", projection.get(projection.size() - 1));
        long length = pipe.length();
        // 700 ms spans two 300 ms intervals, so a capture still running would have grown the file.
        Thread.sleep(700);
        assertEquals(length, pipe.length());
    }

    /** The PNGs written one after another to a file. */
    private static List<Bitmap> framesIn(File file) throws Exception
    {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets usable
        // with decodeByteArray.
        String text = new String(bytes, "ISO-8859-1");
        List<Bitmap> frames = new ArrayList<>();
        // Each frame starts at the PNG signature; end moves past the frame so the next search
        // begins after it.
        for (int end = 0, start; (start = text.indexOf("\u0089PNG", end)) >= 0; )
        {
            // IEND is the final chunk type; the 8 covers its 4-byte type and 4-byte CRC, so end is
            // one past the frame's last byte.
            int iend = text.indexOf("IEND", start);
            // A frame still being written is not counted yet.
            if (iend < 0 || iend + 8 > bytes.length)
            {
                break;
            }
            end = iend + 8;
            frames.add(BitmapFactory.decodeByteArray(bytes, start, end - start));
        }
        return frames;
    }

    @Test
    public void pushedUrl_opensInViewer_emptyUrlOpensNothing()
    {
        // Each added item maps a single tag to the pushed URL; the app answers with ACTION_VIEW
        // carrying the URL as data.
        core.addActivityItem(1, Collections.singletonMap(288, "http://example.com/lesson"));
        driver.idle();
        Intent intent = started(Intent.ACTION_VIEW);
        assertNotNull(intent);
        assertEquals(Uri.parse("http://example.com/lesson"), intent.getData());

        core.addActivityItem(1, Collections.singletonMap(288, ""));
        driver.idle();
        // An empty URL starts no viewer; started also drains anything else that was started.
        assertNull(started(Intent.ACTION_VIEW));
    }

    @Test
    public void deviceStatus_batteryAndNetworkChanges_reachCore() throws Exception
    {
        int device = core.getBinding("Device");
        // Level 50 of scale 200 gives the 25 asserted below, so the level is scaled to a percent.
        driver.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        driver.idle();
        List<Object[]> sent = core.getSent("adviseDevice");
        Object[] battery = sent.get(sent.size() - 1);
        assertEquals(device, battery[0]);
        // The second argument tells the kinds of report apart: 3 for battery here, 0 and 1 for the
        // network reports below.
        assertEquals(3, battery[1]);
        JSONObject json = new JSONObject((String) battery[2]);
        assertEquals(25, json.getInt("BatteryLevel"));
        assertTrue(json.getBoolean("HasACPower"));

        // Robolectric's network starts connected.
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.idle();
        sent = core.getSent("adviseDevice");
        // Each broadcast sends a fresh report from the network state at that moment: 0 while
        // connected, 1 once the active network is cleared.
        assertEquals(0, sent.get(sent.size() - 1)[1]);
        ConnectivityManager connectivity = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.idle();
        sent = core.getSent("adviseDevice");
        assertEquals(1, sent.get(sent.size() - 1)[1]);
    }
}
