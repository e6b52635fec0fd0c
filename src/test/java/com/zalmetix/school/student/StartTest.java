package com.zalmetix.school.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.dialogs.DownloadDialog;
import com.zalmetix.school.student.dialogs.ProductWarningDialog;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ConnectedFragment;
import com.zalmetix.school.student.ui.SignInFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: the splash screen's branches to the download dialog, sign-in, the connected screen
 * and the product warning.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    private AppDriver driver;

    @Before
    public void setUp()
    {
        driver = new AppDriver();
        // Off by default so the splash lands on sign-in; the auto sign-in test turns it on again
        // before launching.
        driver.setAutoSignIn(false);
    }

    @After
    public void tearDown()
    {
        driver.shutdown();
    }

    private String screenOf(Activity activity)
    {
        // Compared against X.class.getCanonicalName(); the cast fails for an activity that is not
        // a BaseActivity.
        return ((BaseActivity) activity).getContentFragment().getClass().getCanonicalName();
    }

    /** Launches with the download dialog already seen and lets the splash move on. */
    private Activity launchPastSplash()
    {
        // Clearing the flag before launch makes the splash skip the download dialog and go
        // straight on.
        SplashActivity.setShowDownloadDialog(driver.app, false);
        Activity splash = driver.launch();
        driver.waitSplash();
        return splash;
    }

    @Test
    public void firstRun_showsDownloadDialogOnce_thenSignIn()
    {
        Activity splash = driver.launch();
        driver.waitSplash();
        // The splash waits for the dialog however long the timer has run.
        assertFalse(splash.isFinishing());

        Activity dialog = driver.nextFor(splash);
        assertEquals(DownloadDialog.class.getCanonicalName(), dialog.getIntent().getAction());
        // The flag is already cleared while the dialog is still open, which is why the relaunch
        // below reaches sign-in without it.
        assertFalse(SplashActivity.shouldShowDownloadDialog(driver.app));
        dialog.finish();
        // Finish first, then hand the result back; the splash goes on at the next waitSplash.
        driver.returnResult(dialog, splash);
        driver.waitSplash();

        assertEquals(SignInFragment.class.getCanonicalName(), screenOf(driver.next()));
        assertTrue(splash.isFinishing());

        // The next start skips the dialog.
        driver.shutdown();
        // Same driver and app after shutdown, so the stored flag carries over to this start.
        driver.launch();
        driver.waitSplash();
        assertEquals(SignInFragment.class.getCanonicalName(), screenOf(driver.next()));
    }

    @Test
    public void connectedSession_splashOpensConnectedScreen()
    {
        launchPastSplash();
        int tutor = driver.core().tutorAppears("Ms Smith");
        driver.idle();
        driver.core().connectSession(tutor);
        driver.idle();
        // Drops whatever the connection itself started, so next() below returns what the second
        // splash starts.
        shadowOf(driver.app).clearNextStartedActivities();

        // The service keeps running, so the splash moves on at once.
        Activity splash = driver.launch();
        driver.idle();
        assertEquals(ConnectedFragment.class.getCanonicalName(), screenOf(driver.next()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void autoSignIn_signsInToFixedRoom_andOpensConnectedScreen() throws Exception
    {
        driver.setAutoSignIn(true);
        // The ID is in place before launch; the Name asserted below shows it is what the sign-in
        // uses.
        Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet17");
        launchPastSplash();

        assertEquals(ConnectedFragment.class.getCanonicalName(), screenOf(driver.next()));
        List<Object[]> signIns = driver.core().getSent("signInStudent");
        assertEquals(1, signIns.size());
        JSONObject json = new JSONObject((String) signIns.get(0)[0]);
        assertEquals("Room 7", json.getString("Room"));
        // With no name of the student's own, the device's name stands in.
        assertEquals("tablet17", json.getString("Name"));
        assertTrue(NativeService.getInstance().getStudent().isSignedIn());
    }

    @Test
    public void transportHeld_warns_andWarningStopsService()
    {
        SplashActivity.setShowDownloadDialog(driver.app, false);
        Activity splash = driver.launch();
        // Set after launch but before the splash timer is run, so the splash sees the held
        // transport when it decides where to go.
        driver.core().setTransportAborted(true);
        driver.waitSplash();

        Activity dialog = driver.nextFor(splash);
        assertEquals(ProductWarningDialog.class.getCanonicalName(), dialog.getIntent().getAction());
        // While the warning is up nothing else has been started.
        assertNull(shadowOf(driver.app).getNextStartedActivity());
        dialog.finish();
        driver.returnResult(dialog, splash);
        driver.stopService();

        assertFalse(NativeService.isRunning());
        assertTrue(splash.isFinishing());
    }
}
