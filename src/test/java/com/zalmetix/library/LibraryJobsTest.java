/*
 * Exercises the library's screen hosts, action bar, redirect broadcasts, count timers, pie chart,
 * file adapters and restartable service under Robolectric, driving the real classes and checking
 * what they start, show or call back. Each test gets a fresh AppDriver in setUp, which tearDown
 * shuts down. Through it the tests open activities, idle the main looper, start services and wait
 * for the splash screen. Several tests set static state first, such as AppState.launched,
 * OrderedBroadcastFragment.pendingIntent, StackedMenuActivity.rootNames, the location callback or
 * the log level. pendingIntent is cleared in tearDown, and rootNames and the log level are put
 * back inside their own tests. The private helpers open a host for a fragment by its action, get
 * past the first-run dialog and poll for activities started from app threads.
 */
package com.zalmetix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.object.SurveyResult;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.AppState;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.DialogActivityNonDismissable;
import com.zalmetix.library.common.activity.LocationPermissionsActivity;
import com.zalmetix.library.common.activity.LoggingSinglePaneActivity;
import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.activity.StackedMenuActivity;
import com.zalmetix.library.common.adapters.FileDetailAdapter;
import com.zalmetix.library.common.adapters.FileExplorerAdapter;
import com.zalmetix.library.common.adapters.FileIconAdapter;
import com.zalmetix.library.common.adapters.FileThumbAdapter;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.fragment.ViewModeFragment;
import com.zalmetix.library.common.ui.BundleUtils;
import com.zalmetix.library.timer.CountThread;
import com.zalmetix.library.view.SimplePieChart;
import com.zalmetix.school.student.AppDriver;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.dialogs.DeleteConfirmDialog;
import com.zalmetix.school.student.dialogs.PasswordEntryDialog;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ConfigurationFragment;
import com.zalmetix.school.student.ui.FileExplorerFragment;
import com.zalmetix.school.student.ui.SignInFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The library's parts that the app's screens rest on: fragment hosts, action bar, redirects,
 * timers, pie chart, file adapters and the restartable service.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest
{
    /**
     * Recreated for every test. It holds the application, the service controller and the helpers
     * that open activities and idle the looper, and every helper below goes through it.
     */
    private AppDriver driver;

    @Before
    public void setUp()
    {
        driver = new AppDriver();
    }

    @After
    public void tearDown()
    {
        driver.shutdown();
        // pendingIntent is static. A redirect kept by one test would otherwise be replayed by the
        // first screen to resume in the next test.
        OrderedBroadcastFragment.pendingIntent = null;
    }

    /** Opens a host for the fragment named by the action, as the screens do. */
    private Activity host(Class<? extends Activity> cls, Class<?> fragment)
    {
        // Set before opening, so the host runs as in an app that has been through its splash
        // screen. The fragment's canonical name goes in as the action, and the tests check through
        // getContentFragment that the host shows that fragment.
        AppState.launched = true;
        Intent intent = new Intent(driver.app, cls);
        intent.setAction(fragment.getCanonicalName());
        return driver.open(intent);
    }

    /** Answers the first-run dialog and lets the splash open the next screen. */
    private Activity reachSignIn(Activity splash)
    {
        // The splash opens the first-run dialog before anything else. Finishing that dialog and
        // returning its result to the splash is what lets the splash go on, and waitSplash waits
        // for it before next() takes the screen it started.
        Activity dialog = driver.nextFor(splash);
        dialog.finish();
        driver.returnResult(dialog, splash);
        driver.waitSplash();
        return driver.next();
    }

    /** Waits for an activity that a thread of the app starts. */
    private Intent waitStarted() throws InterruptedException
    {
        // Polls at most 50 times, 100 ms apart, so about five seconds. Each round idles the main
        // looper first, so work that an app thread posted there can start the activity. A null
        // return means nothing started in time.
        for (int i = 0; i < 50; i++)
        {
            driver.idle();
            Intent intent = shadowOf(driver.app).getNextStartedActivity();
            if (intent != null)
            {
                return intent;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Action bar items are children of the iconContainerLeft, Center or Right groups, so index 0
     * is the first item shown on that side.
     */
    private View item(Activity activity, int container, int index)
    {
        return ((ViewGroup) activity.findViewById(container)).getChildAt(index);
    }

    @Test
    public void dialogHost_opensFragmentNamedByAction_andReturnsItsResult()
    {
        Activity dialog = host(DialogActivity.class, PasswordEntryDialog.class);
        assertTrue(((BaseActivity) dialog).getContentFragment() instanceof PasswordEntryDialog);

        ((EditText) dialog.findViewById(R.id.valueOne)).setText("s3cret");
        // Index 0 on the right is the entry dialog's confirming button. Clicking it finishes the
        // host with RESULT_OK, and the typed text goes in the result intent, where
        // ClientViewerPanel reads it back.
        item(dialog, R.id.iconContainerRight, 0).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("s3cret", ClientViewerPanel.getEnteredPassword(shadowOf(dialog).getResultIntent()));

        // A confirm dialog's cancel answers RESULT_CANCELED; back closes a plain dialog host.
        Activity confirm = host(DialogActivity.class, DeleteConfirmDialog.class);
        // Index 0 on the left is the confirm dialog's cancel button.
        item(confirm, R.id.iconContainerLeft, 0).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        Activity plain = host(DialogActivity.class, DeleteConfirmDialog.class);
        // A plain DialogActivity finishes on back, unlike the DialogActivityNonDismissable host in
        // the redirect test.
        plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void singlePaneHost_withoutExtras_opensItsDialog_andGoesBackWhereTold()
    {
        AppState.launched = true;
        Intent intent = new Intent(driver.app, SinglePaneActivity.class);
        // Two names joined by '|'. The first becomes the pane's fragment. With no extras in the
        // intent, the second is started at once as a DialogActivity whose action is that name.
        intent.setAction(DeleteConfirmDialog.class.getCanonicalName() + "|" + PasswordEntryDialog.class.getCanonicalName());
        Activity screen = driver.open(intent);
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(PasswordEntryDialog.class.getCanonicalName(), dialog.getAction());

        // Another host is told where back goes; back on this one, whose intent has no extras, goes there.
        Robolectric.buildActivity(SinglePaneActivity.class, intent).setup().newIntent(new Intent(intent).putExtra("BACK", "back.target"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("back.target", shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stackedMenu_rootRequestShowsTheRootMenuAgain()
    {
        String root = PasswordEntryDialog.class.getCanonicalName();
        // rootNames is static. Adding the first name makes it a root menu, and it is removed again
        // before the asserts.
        StackedMenuActivity.rootNames.add(root);
        AppState.launched = true;
        Intent intent = new Intent(driver.app, StackedMenuActivity.class);
        intent.setAction(root + "|" + DeleteConfirmDialog.class.getCanonicalName());
        StackedMenuActivity menus = (StackedMenuActivity) driver.open(intent);
        // Kept for the comparison below. Reopening a root is expected to bring back this same
        // fragment and view, not a new instance.
        Fragment rootMenu = menus.getSupportFragmentManager().findFragmentById(R.id.menuPane);

        // idle() after each openMenu lets the fragment change it makes take effect before the next
        // one.
        menus.openMenu(DeleteConfirmDialog.class.getCanonicalName(), null);
        driver.idle();
        menus.openMenu(root, null);
        driver.idle();
        StackedMenuActivity.rootNames.remove(root);
        assertSame(rootMenu, menus.getSupportFragmentManager().findFragmentById(R.id.menuPane));
        // The root menu's own view is back as the pane's first child, not just the same fragment
        // object.
        assertSame(rootMenu.getView(), ((ViewGroup) menus.findViewById(R.id.menuPane)).getChildAt(0));
    }

    @Test
    public void locationPermission_grantReachesTheCallerThatAsked()
    {
        // Counts the calls, so the assert can check that onGranted ran exactly once.
        final AtomicInteger granted = new AtomicInteger();
        // The callback is set statically before the activity opens. The activity then requests the
        // permission by itself when it starts, which getLastRequestedPermission reads back.
        LocationPermissionsActivity.setCallback(new LocationPermissionsActivity.LocationPermissionCallback()
        {
            @Override
            public void onGranted()
            {
                granted.incrementAndGet();
            }
        });
        Activity asking = driver.open(new Intent(driver.app, LocationPermissionsActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();

        // The user allows it, and Android hands the answer back.
        shadowOf(driver.app).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver the answer by itself, so it is passed in by hand with the
        // request's own code and permissions.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.get());
        assertTrue(asking.isFinishing());
    }

    @Test
    public void service_releasesItsWakeLockWhenDestroyed()
    {
        driver.launch();
        // ShadowPowerManager tracks the latest wake lock created, and destroying the service must
        // release it.
        driver.service.get().acquireWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        driver.service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void actionBar_buildsLeftCenterRightItemsAndTitle_fromComponentLayout()
    {
        // A confirm dialog's title is embedded.
        Activity confirm = host(DialogActivity.class, DeleteConfirmDialog.class);
        assertEquals(confirm.getString(R.string.delete), ((TextView) confirm.findViewById(R.id.embeddedTitle)).getText().toString());

        // Several items: right items come before the extra right ones; all but the last of each
        // container show their right separator.
        ActionBar bar = new ActionBar();
        // The buttons have null listeners, since only placement and separators are checked here,
        // not clicks.
        ActionBarButton back = new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, (View.OnClickListener) null);
        ActionBarButton menu = new ActionBarButton(R.drawable.ic_menu_moreoverflow, (View.OnClickListener) null);
        ActionBarButton center = new ActionBarButton(R.drawable.ic_menu_ok, (View.OnClickListener) null);
        ActionBarButton extra = new ActionBarButton(R.drawable.ic_menu_save, (View.OnClickListener) null);
        ActionBarButton ok = new ActionBarButton(R.drawable.ic_menu_ok, "OK", (View.OnClickListener) null);
        bar.addLeftItem(back);
        bar.addLeftItem(menu);
        bar.addCenterItem(center);
        // extra is added before ok, yet it ends up after it: items from addItem(true, …) follow
        // the right items in the right container.
        bar.addItem(true, extra);
        bar.addRightItem(ok);
        bar.setTitle("Files");
        // createView builds the bar with the confirm host's inflater, putting the items into the
        // left, center and right containers.
        View root = bar.createView(confirm, confirm.getLayoutInflater(), null, null);

        ViewGroup left = (ViewGroup) root.findViewById(R.id.iconContainerLeft);
        ViewGroup right = (ViewGroup) root.findViewById(R.id.iconContainerRight);
        assertSame(back.getView(), left.getChildAt(0));
        assertSame(menu.getView(), left.getChildAt(1));
        assertSame(center.getView(), ((ViewGroup) root.findViewById(R.id.iconContainerCenter)).getChildAt(0));
        assertSame(ok.getView(), right.getChildAt(0));
        assertSame(extra.getView(), right.getChildAt(1));
        // The separator rule, traced: back is first of two on the left, so VISIBLE; menu is last
        // there, so GONE; ok comes before extra on the right, so VISIBLE; center is alone, so
        // last, so GONE.
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.seperatorRight).getVisibility());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.seperatorRight).getVisibility());
        assertEquals(View.VISIBLE, ok.getView().findViewById(R.id.seperatorRight).getVisibility());
        assertEquals(View.GONE, center.getView().findViewById(R.id.seperatorRight).getVisibility());
        assertEquals("Files", ((TextView) root.findViewById(R.id.title)).getText().toString());

        // setTitle after createView updates the title view that was already built.
        bar.setTitle("Inbox");
        assertEquals("Inbox", bar.getTitleView().getText().toString());
    }

    @Test
    public void redirect_reachesScreenInFront_andOpensItsDialog() throws Exception
    {
        // Launches the app, answers the first-run dialog and gets the sign-in screen in front.
        Activity screen = reachSignIn(driver.launch());
        assertTrue(screen instanceof SinglePaneActivity);

        // The int bundle travels through the redirect into the dialog's extras, where getInt reads
        // back 7.
        Bundle extras = BundleUtils.createIntBundle(7);
        // Target and dialog are joined by '|', and false is the restart flag. The screen in front
        // already shows SignInFragment, so it only opens the dialog and does not finish.
        OrderedBroadcastFragment.sendRedirect(driver.app, "",
                SignInFragment.class.getCanonicalName() + "|" + PasswordEntryDialog.class.getCanonicalName(), false, extras);
        // The dialog is started from an app thread, so it is polled for rather than read at once.
        Intent started = waitStarted();

        assertEquals(DialogActivityNonDismissable.class.getName(), started.getComponent().getClassName());
        assertEquals(PasswordEntryDialog.class.getCanonicalName(), started.getAction());
        assertEquals(7, BundleUtils.getInt(started.getExtras()));
        // Handled, so the app is not relaunched.
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // The non-dismissable host ignores back.
        Activity dialog = driver.open(started);
        assertTrue(((BaseActivity) dialog).getContentFragment() instanceof PasswordEntryDialog);
        // The non-dismissable host stays open on back.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isFinishing());

        // For another screen, the screen in front opens it, and it then opens the dialog once.
        OrderedBroadcastFragment.sendRedirect(driver.app, "",
                ConfigurationFragment.class.getCanonicalName() + "|" + PasswordEntryDialog.class.getCanonicalName(), false, new Bundle());
        // Lets the broadcast reach the screen in front, which starts the ConfigurationFragment
        // host.
        driver.idle();
        Activity other = driver.next();
        assertTrue(((BaseActivity) other).getContentFragment() instanceof ConfigurationFragment);
        // The new screen opens the dialog itself. The null check after shows that it does so only
        // once.
        Intent once = waitStarted();
        assertEquals(DialogActivityNonDismissable.class.getName(), once.getComponent().getClassName());
        assertEquals(PasswordEntryDialog.class.getCanonicalName(), once.getAction());
        assertNull(shadowOf(driver.app).getNextStartedActivity());
    }

    @Test
    public void redirect_unhandled_relaunchesApp_andTheReplayKeepsTheRestartFlag() throws Exception
    {
        // The app ran before (no first-run dialog) and nothing is in front: the app is
        // relaunched and keeps the redirect, here to a screen and its dialog.
        SplashActivity.setShowDownloadDialog(driver.app, false);
        // true asks for a restart. With no screen in front the broadcast is not handled, so
        // pendingIntent keeps it and the app is started again at SplashActivity.
        OrderedBroadcastFragment.sendRedirect(driver.app, "",
                ConfigurationFragment.class.getCanonicalName() + "|" + PasswordEntryDialog.class.getCanonicalName(), true, new Bundle());
        driver.idle();
        assertNotNull(OrderedBroadcastFragment.pendingIntent);
        Intent launch = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Opening the launch intent, starting the service and waiting out the splash leads to the
        // sign-in screen, as on a normal start.
        driver.open(launch);
        driver.startServices();
        driver.waitSplash();
        Activity screen = driver.next();
        assertTrue(((BaseActivity) screen).getContentFragment() instanceof SignInFragment);

        // The first screen to resume replays it: it opens the target and, as restart asked,
        // finishes.
        Intent target = shadowOf(driver.app).getNextStartedActivity();
        // The replay starts a LoggingSinglePaneActivity for the target, with the target's name as
        // its action.
        assertEquals(LoggingSinglePaneActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(ConfigurationFragment.class.getCanonicalName(), target.getAction());
        assertTrue(screen.isFinishing());

        // The target keeps it for its dialog, opens that once and stays.
        Activity other = driver.open(target);
        // The target replays the dialog part from the same pendingIntent and then clears it, so
        // nothing else starts and the target does not finish.
        Intent dialog = waitStarted();
        assertEquals(PasswordEntryDialog.class.getCanonicalName(), dialog.getAction());
        assertNull(OrderedBroadcastFragment.pendingIntent);
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        assertFalse(other.isFinishing());
    }

    @Test
    public void countThread_ticksToItsLimit_notWhilePaused_andCancelResets() throws Exception
    {
        // As a Q&A question: the count-up's end starts the answer countdown.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger ticks = new AtomicInteger();
        // up's onFinished starts down, so down begins only after up has run to its end.
        final CountThread up = new CountThread(0, 100, 10, "CountUpThread");
        // 2000 is down's length in ms. Each tick's elapsed and remaining add up to it, and
        // getElapsedTime ends on it.
        final CountThread down = new CountThread(0, 2000, 10, "CountDownThread");
        up.addListener(new CountThread.AnimationCallback()
        {
            @Override
            public void onFinished()
            {
                down.start();
            }
        });
        down.addListener(new CountThread.AnimationCallback()
        {
            @Override
            public void onStarted()
            {
                events.add("started");
            }

            @Override
            public void onTick(int elapsedMillis, int remainingMillis)
            {
                // Each tick splits the same 2000 ms: for example, elapsed 300 gives remaining
                // 1700.
                assertEquals(2000, elapsedMillis + remainingMillis);
                ticks.incrementAndGet();
            }

            @Override
            public void onFinished()
            {
                events.add("finished");
            }
        });
        up.start();
        // Waits up to two seconds for up. Since down is started from up's thread, the loop then
        // polls for up to a second (100 × 10 ms) until down reports started.
        up.join(2000);
        for (int i = 0; i < 100 && !down.isStarted(); i++)
        {
            Thread.sleep(10);
        }

        // After pausing, a 50 ms wait lets a tick already under way land. Ticks and elapsed time
        // are then read, and they must not move over the next 400 ms, while getPausedTime grows by
        // at least that much.
        down.pause();
        Thread.sleep(50);
        int ticksAtPause = ticks.get();
        int elapsedAtPause = down.getElapsedTime();
        Thread.sleep(400);
        assertEquals(ticksAtPause, ticks.get());
        assertEquals(elapsedAtPause, down.getElapsedTime());
        assertTrue(down.getPausedTime() >= 400);
        assertFalse(down.isFinished());

        // Once unpaused, down runs on to its full 2000 ms and sends started and then finished,
        // each once.
        down.unpause();
        down.join(5000);
        assertTrue(down.isFinished());
        assertEquals(2000, down.getElapsedTime());
        assertTrue(ticks.get() > ticksAtPause);
        assertEquals(Arrays.asList("started", "finished"), events);

        // A cancelled count resets its listeners and does not finish them.
        final List<String> cancelled = Collections.synchronizedList(new ArrayList<String>());
        // At 5000 ms, a cancel after 50 ms comes well before the end.
        CountThread count = new CountThread(0, 5000, 10, "CountDownThread");
        count.addListener(new CountThread.AnimationCallback()
        {
            @Override
            public void onFinished()
            {
                cancelled.add("finished");
            }

            @Override
            public void onReset()
            {
                cancelled.add("reset");
            }
        });
        count.start();
        Thread.sleep(50);
        // Only the events after cancel are compared: exactly one reset and no finished, while
        // isFinished still turns true.
        int before = cancelled.size();
        count.cancel();
        count.join(2000);
        assertTrue(count.isFinished());
        assertEquals(Arrays.asList("reset"), cancelled.subList(before, cancelled.size()));
        assertFalse(cancelled.contains("finished"));
    }

    @Test
    public void pieChart_drawsOneSlicePerResult_fromTwelveOClock()
    {
        // With counts 1 and 3 of 4, the sweeps are 90 and 270 degrees.
        SurveyResult yes = new SurveyResult("Yes", 1, 4);
        yes.setColor(Color.RED);
        SurveyResult no = new SurveyResult("No", 3, 4);
        no.setColor(Color.BLUE);
        SimplePieChart chart = new SimplePieChart(driver.app, null);
        chart.setResults(Arrays.asList(yes, no));
        // The view is 200 by 100. The pie is the 100-pixel square centred in it, so its oval runs
        // from x 50 to 150 and from y 0 to 100.
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 100);

        final List<String> arcs = new ArrayList<String>();
        // A Canvas subclass that records each drawArc as text instead of drawing it.
        chart.draw(new Canvas()
        {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint)
            {
                arcs.add(oval.toShortString() + " " + startAngle + " " + sweepAngle + " " + Integer.toHexString(paint.getColor()));
            }
        });

        // Yes starts at -90, which is twelve o'clock, and sweeps 90 to 0. No starts where Yes
        // ended and sweeps the other 270. Colours print as ARGB hex, so RED shows as ffff0000.
        assertEquals(Arrays.asList("[50.0,0.0][150.0,100.0] -90.0 90.0 ffff0000",
                "[50.0,0.0][150.0,100.0] 0.0 270.0 ff0000ff"), arcs);
    }

    /**
     * NATIVE graphics mode decodes the PNG for real, which the thumbnail width check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileAdapters_layOutTheFilesTheTutorSent() throws Exception
    {
        FragmentActivity host = (FragmentActivity) driver.launch();
        // A blank 400 by 200 PNG, written with ImageIO, gives the thumbnail decode a known size to
        // scale.
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Both files go through the core, and idle() lets the file explorer take them in before
        // the adapters read it.
        driver.core().sendFile("notes.txt", "hello".getBytes());
        driver.core().sendFile("photo.png", png.toByteArray());
        driver.idle();

        Handler handler = new Handler(Looper.getMainLooper());
        ListView parent = new ListView(host);
        FileThumbAdapter thumbs = new FileThumbAdapter(handler, host, NativeService.getInstance().getFileExplorer());
        FileExplorerAdapter[] adapters = { new FileIconAdapter(handler, host, NativeService.getInstance().getFileExplorer()),
                new FileDetailAdapter(handler, host, NativeService.getInstance().getFileExplorer()), thumbs };
        for (FileExplorerAdapter adapter : adapters)
        {
            // Each of the three adapters lists both files with notes.txt first. "hello" is 5
            // bytes, hence "5 bytes".
            assertEquals(2, adapter.getCount());
            View row = adapter.getView(0, null, parent);
            assertEquals("notes.txt", ((TextView) row.findViewById(R.id.filename)).getText().toString());
            assertEquals("5 bytes", ((TextView) row.findViewById(R.id.filesize)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.filemodified)).getText().toString().isEmpty());
            assertNotNull(((ImageView) row.findViewById(R.id.fileIcon)).getDrawable());
        }

        // An image shows its thumbnail, decoded at a hundredth of its longer side per sample, sized to
        // the adapter's cells, and cached for the next bind.
        View row = thumbs.getView(1, null, parent);
        ImageView icon = (ImageView) row.findViewById(R.id.fileIcon);
        // The icon takes the adapter's cell size when it is bound, before any bitmap exists.
        assertEquals(thumbs.getWidth(), icon.getLayoutParams().width);
        assertEquals(thumbs.getHeight(), icon.getLayoutParams().height);
        // Decoding runs off the main thread, so this polls up to 50 rounds of idle plus 100 ms
        // until the drawable is the 100-pixel-wide bitmap. From 400 pixels wide, that is a sample
        // size of 4.
        for (int i = 0; i < 50 && !(icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 100); i++)
        {
            driver.idle();
            Thread.sleep(100);
        }
        assertEquals(100, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        // A second bind gets the 100-wide bitmap with no wait.
        View again = thumbs.getView(1, null, parent);
        assertEquals(100, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.fileIcon)).getDrawable()).getBitmap().getWidth());

        // A row whose decode has not ended yet, reused for the text file, keeps the text file's icon.
        PausedExecutorService decoder = new PausedExecutorService();
        // Sends AsyncTask work to a paused executor, so the decode queued by the next bind waits
        // until runAll.
        ShadowPausedAsyncTask.overrideExecutor(decoder);
        FileThumbAdapter fresh = new FileThumbAdapter(handler, host, NativeService.getInstance().getFileExplorer());
        // Binds the image row, which queues its decode, then rebinds the same view to the text
        // file. The convertView comes back as is.
        View reused = fresh.getView(1, null, parent);
        assertSame(reused, fresh.getView(0, reused, parent));
        icon = (ImageView) reused.findViewById(R.id.fileIcon);
        Object notesIcon = icon.getDrawable();
        // The stale decode runs only now, and it must not replace the icon of a row that has since
        // been rebound to another file.
        decoder.runAll();
        driver.idle();
        assertSame(notesIcon, icon.getDrawable());
    }

    @Test
    public void restartableService_startsAgainWhenStoppedFromOutside()
    {
        driver.launch();
        // isRunning is static and is true once launch has started the service.
        assertTrue(NativeService.isRunning());

        // The system ends the service (not the app's own requestStop).
        driver.service.destroy();
        // destroy without requestStop leaves a start request for NativeService queued, and
        // startServices runs it.
        Intent again = shadowOf(driver.app).peekNextStartedService();
        assertEquals(NativeService.class.getName(), again.getComponent().getClassName());
        driver.startServices();
        assertTrue(NativeService.isRunning());
    }

    @Test
    public void layoutFinished_runsOncePerLayout_alsoWhenTheScreenIsRecreated()
    {
        // LOG_LEVEL is static and shared, so the old value is kept and restored in finally.
        // VERBOSE lets the fragment's onLayoutFinished() line reach ShadowLog.
        int level = com.zalmetix.decatur.log.Log.LOG_LEVEL;
        com.zalmetix.decatur.log.Log.LOG_LEVEL = com.zalmetix.decatur.log.Log.VERBOSE;
        try
        {
            // A dialog host, then the same one recreated as a turn of the device does.
            AppState.launched = true;
            Intent intent = new Intent(driver.app, DialogActivity.class);
            intent.setAction(DeleteConfirmDialog.class.getCanonicalName());
            // setup() lays out the first activity, and recreate() builds a second one that lays
            // out again. idle() lets that second pass finish.
            Robolectric.buildActivity(DialogActivity.class, intent).setup().recreate();
            driver.idle();
            int finished = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeleteConfirmDialog"))
            {
                finished += item.msg.equals("onLayoutFinished()") ? 1 : 0;
            }
            // Two lines, one per layout: the recreate adds exactly one and does not repeat the
            // first.
            assertEquals(2, finished);
        }
        finally
        {
            com.zalmetix.decatur.log.Log.LOG_LEVEL = level;
        }
    }

    @Test
    public void fileExplorer_resumedInThumbnails_keepsTheSavedZoom()
    {
        // A phone in portrait uses the vertical slider; thumbnails at 300% were saved before.
        driver.launch();
        // The file explorer reads its saved view type and zoom from this preferences file, and the
        // resumed fragment must show zoom 300.
        driver.app.getSharedPreferences("viewPresetsFileExplorerFragment", Context.MODE_PRIVATE).edit()
                .putInt("viewType", 1).putInt("viewZoom", 300).commit();
        Activity files = host(SinglePaneActivity.class, FileExplorerFragment.class);
        driver.idle();
        assertEquals(300, ((ViewModeFragment) ((BaseActivity) files).getContentFragment()).getZoom());
    }
}
