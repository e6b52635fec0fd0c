/*
 * Drives the student app under Robolectric through AppDriver and the core object CoreModImpl,
 * which records calls by name for getSent and raises tutor-side events such as tutorAppears,
 * notify and sendChatLine. Each test starts with auto sign-in off and ends by stopping the service
 * if it runs. Most tests reach a connected tutor session through connectTutor, then inject core
 * events and idle the main looper so that posted work runs. They then check the service's state,
 * overlay windows, notifications or toasts.
 */
package com.zalmetix.school.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.hp.cm.student.R;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.activity.OverlayPermissionsActivity;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.ConnectedFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/**
 * The service: boot and shutdown, a tutor's session, the tutor's lock and blank overlays, and the
 * receivers of the chat notification and the Q&A time warning.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
    private AppDriver driver;

    @Before
    public void setUp()
    {
        driver = new AppDriver();
        // Every test starts with auto sign-in off in the core's saved settings, and the boot test
        // turns it on itself.
        driver.setAutoSignIn(false);
    }

    @After
    public void tearDown()
    {
        // NativeService.isRunning and getInstance are static, so a service left running would be
        // seen by the next test.
        driver.shutdown();
    }

    /** Starts the app to its sign-in screen, where a tutor appears and connects; returns the session. */
    private int connectTutor()
    {
        // With the download dialog off, the activity started after the splash timer is the sign-in
        // screen that driver.next opens.
        SplashActivity.setShowDownloadDialog(driver.app, false);
        driver.launch();
        driver.waitSplash();
        driver.next();
        // The idle after each core event lets the service handle it on the main looper before the
        // next step. connectSession returns the session token that the tests pass back to notify
        // and the chat and Q&A calls.
        int tutorNode = driver.core().tutorAppears("Ms Smith");
        driver.idle();
        int session = driver.core().connectSession(tutorNode);
        driver.idle();
        return session;
    }

    /** The full-screen view of the overlay on show, or null. */
    private View overlay()
    {
        // Scans every view held by Robolectric's window manager and returns the first whose layout
        // type is TYPE_SYSTEM_OVERLAY. A null result means no overlay is up.
        WindowManager wm = (WindowManager) driver.app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
        {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY)
            {
                return view;
            }
        }
        return null;
    }

    @Test
    public void bootAndShutdown_startSignInAndStopTheService() throws Exception
    {
        driver.setAutoSignIn(true);
        driver.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        driver.idle();
        // Without the auto-start mirror in the preferences, boot starts nothing.
        assertNull(shadowOf(driver.app).peekNextStartedService());

        // With the preference mirror set, boot starts the service, and it signs in to the fixed
        // room "Room 7" written by setAutoSignIn.
        StudentConfiguration.setAutoStartSharedPrefs(driver.app, true);
        driver.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        driver.idle();
        driver.startServices();
        assertTrue(NativeService.isRunning());
        List<Object[]> signIns = driver.core().getSent("signInStudent");
        assertEquals(1, signIns.size());
        assertEquals("Room 7", new JSONObject((String) signIns.get(0)[0]).getString("Room"));

        // stopService destroys the service only if it stopped itself, so a false isRunning shows
        // that the shutdown broadcast made it call stopSelf.
        driver.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        driver.idle();
        driver.stopService();
        assertFalse(NativeService.isRunning());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(driver.app).peekNextStartedService());
    }

    @Test
    public void tutorAppears_becomesConnectedSession_andScreenSwitchesToConnected()
    {
        int session = connectTutor();

        // The control session's token must equal the one connectSession returned.
        assertNotNull(NativeService.getControlSession());
        assertEquals(session, NativeService.getControlSession().getToken());
        assertTrue(NativeService.getControlSession().isSessionConnected());
        assertEquals("Ms Smith", NativeService.getInstance().getTutor().getName());
        // Connecting starts a further activity, and driver.next opens it to check its content
        // fragment.
        Activity screen = driver.next();
        assertEquals(ConnectedFragment.class, ((BaseActivity) screen).getContentFragment().getClass());
    }

    @Test
    public void tutorLockAndBlank_showAndLiftOverlays_askingForPermissionFirst()
    {
        int session = connectTutor();
        ShadowSettings.setCanDrawOverlays(true);

        // Value 1 of event 21 raises an overlay showing R.id.text, and value 0 takes it down
        // again.
        driver.core().notify(session, 21, 0, 1);
        driver.idle();
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.text).getVisibility());
        driver.core().notify(session, 21, 0, 0);
        driver.idle();
        assertNull(overlay());

        driver.core().notify(session, 35, 0, 1);
        driver.idle();
        // The overlay of event 35 has no R.id.text view, so findViewById returns null.
        assertNull(overlay().findViewById(R.id.text));
        driver.core().notify(session, 35, 0, 0);
        driver.idle();
        assertNull(overlay());

        // Without the permission the settings page is asked first, and the lock goes up on return.
        ShadowSettings.setCanDrawOverlays(false);
        // Earlier started activities are cleared so that driver.next returns the one this event
        // starts.
        shadowOf(driver.app).clearNextStartedActivities();
        driver.core().notify(session, 22, 0, 1);
        driver.idle();
        assertNull(overlay());
        Activity permission = driver.next();
        assertEquals(OverlayPermissionsActivity.class, permission.getClass());
        // The permission activity asks the settings page for a result. Granting the permission and
        // delivering RESULT_OK makes it put the overlay up and finish.
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_OK, null);
        driver.idle();
        assertNotNull(overlay());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void chatNotification_replyAndLeave_reachTheChat() throws Exception
    {
        int session = connectTutor();
        int chat = driver.core().startChat(session);
        driver.idle();
        driver.core().sendChatLine(chat, "Ms Smith", "Any questions?");
        driver.idle();

        NotificationManager nm = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 3 is the chat notification, and the test takes its first action as leave
        // and its second as reply.
        Notification notification = shadowOf(nm).getNotification(3);
        Notification.Action leave = notification.actions[0];
        Notification.Action reply = notification.actions[1];

        // Builds the intent as RemoteInput would deliver a typed reply under the key "reply_text".
        // The core's last sendChat must then carry the chat token and that text.
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("reply_text", "Yes, one");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, results);
        reply.actionIntent.send(driver.app, 0, typed);
        driver.idle();
        List<Object[]> sent = driver.core().getSent("sendChat");
        assertArrayEquals(new Object[] {chat, "Yes, one"}, sent.get(sent.size() - 1));

        // Leaving ejects the session from the chat, closes it, and removes it from ChatContainer.
        leave.actionIntent.send();
        driver.idle();
        assertArrayEquals(new Object[] {chat, session}, driver.core().getSent("ejectFromChat").get(0));
        assertEquals(1, driver.core().getSent("closeChat").size());
        assertNull(ChatContainer.getChatForSession(session));

        // Leave again from the same notification: there is no chat left to leave.
        leave.actionIntent.send();
        driver.idle();
        assertEquals(1, driver.core().getSent("ejectFromChat").size());
    }

    @Test
    public void qandaTimeRunningOut_onSilentDevice_warnsWhenNoQuestionScreenTakesIt() throws Exception
    {
        int session = connectTutor();
        ((AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        int qanda = driver.core().startQandA(session);
        driver.idle();
        // Two tagged values are set on the Q&A before event 44 is raised; with no question screen
        // open, the warning comes as a toast.
        driver.core().setTaggedInt(qanda, 316, 0);
        driver.core().setTaggedInt(qanda, 318, 3);
        driver.core().notify(qanda, 44, 0, 0);

        String warning = driver.app.getString(R.string.timeIsRunningOut);
        // The toast appears only after real time passes, so this polls up to 50 times at 100 ms,
        // about 5 s, idling each time and stopping once it shows.
        for (int i = 0; i < 50 && !ShadowToast.showedToast(warning); i++)
        {
            Thread.sleep(100);
            driver.idle();
        }
        assertTrue(ShadowToast.showedToast(warning));
    }
}
