/*
 * Drives the student app end to end under Robolectric through an AppDriver, with a new driver
 * built before each test and shut down after it. Screens are reached in launch order:
 * driver.next() returns the next started activity, nextFor() returns one started for a result, and
 * nextOver() first pauses and stops the screen underneath as Android would. Helpers walk the view
 * tree to find shown text, action bar buttons and overflow menu rows. The fake core from
 * driver.core() plays the tutor side (nodes, sessions, chats, inbox items), and its getSent() log
 * of calls is what most assertions check.
 */
package com.zalmetix.school.student.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.adapters.OverflowAdapter;
import com.zalmetix.library.view.LabeledEditText;
import com.zalmetix.school.student.AppDriver;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.service.NativeService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screens as the app joins them: sign in and out, the connected home, chat, inbox, settings,
 * diagnostics, notifications and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * Replaced for every test, so activities and core calls recorded in one test are not seen in
     * the next.
     */
    private AppDriver driver;
    /**
     * Set only by connectedScreen(); the sign-out test brings this screen back after the connected
     * screen finishes.
     */
    private Activity signInBelow;
    /**
     * The id returned by connectSession() in connectedScreen(); the chat and notification tests
     * start chats on it.
     */
    private int session;

    @Before
    public void setUp()
    {
        driver = new AppDriver();
    }

    @After
    public void tearDown()
    {
        driver.shutdown();
    }

    /** Starts the app past the splash (no first-run dialog) to the sign-in screen. */
    private Activity signInScreen()
    {
        // Clearing the first-run flag before launch skips the DownloadDialog that
        // downloadDialog_opensOnFirstRunOnly shows a fresh launch opens over the splash.
        SplashActivity.setShowDownloadDialog(driver.app, false);
        driver.launch();
        driver.waitSplash();
        return driver.next();
    }

    /** Opens the settings screen from the sign-in screen's overflow menu (no password set). */
    private Activity settingsScreen()
    {
        Activity signIn = signInScreen();
        pressOverflow(signIn, R.string.settings);
        // With no password set, the sign-in screen finishes itself as settings open; with a
        // password it opens PasswordEntryDialog instead and stays.
        assertTrue(signIn.isFinishing());
        return nextOver(signIn);
    }

    /** Opens the next started activity over below, which Android pauses and stops first. */
    private Activity nextOver(Activity below)
    {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and then stop, in that order, so anything the lower screen releases in onPause or
        // onStop is gone before the new screen is checked.
        instrumentation.callActivityOnPause(below);
        instrumentation.callActivityOnStop(below);
        return driver.next();
    }

    private static String fragmentOf(Activity activity)
    {
        // Screens are told apart by the simple class name of their content fragment; an activity
        // that is not a BaseActivity fails here with ClassCastException.
        return ((BaseActivity) activity).getContentFragment().getClass().getSimpleName();
    }

    /** Types name and room on the sign-in screen and presses Sign in. */
    private void signIn(Activity signIn, String name, String room)
    {
        ((LabeledEditText) signIn.findViewById(R.id.name)).setText(name);
        ((LabeledEditText) signIn.findViewById(R.id.roomEditText)).setText(room);
        // The click only queues work, so idle() runs it before any caller reads the core's sent
        // log or looks for the next activity.
        signIn.findViewById(R.id.signInButton).performClick();
        driver.idle();
    }

    /** Signs Ann in to Room 5 and lets Mr Tutor connect; returns the connected screen. */
    private Activity connectedScreen()
    {
        signInBelow = signInScreen();
        signIn(signInBelow, "Ann", "Room 5");
        Activity connected = nextOver(signInBelow);
        // tutorAppears() returns a node id, which connectSession() then turns into the session
        // that connects the screen.
        int node = driver.core().tutorAppears("Mr Tutor");
        driver.idle();
        session = driver.core().connectSession(node);
        driver.idle();
        return connected;
    }

    /** The views under view, view first. */
    private static List<View> views(View view)
    {
        List<View> views = new ArrayList<>();
        views.add(view);
        // The instanceof check is in the loop condition, so a plain View adds only itself; groups
        // are walked depth first, parent before children: a group holding A and B, with C inside
        // B, gives [group, A, B, C].
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** Whether a TextView under view shows exactly text. */
    private static boolean shows(View view, String text)
    {
        for (View v : views(view))
        {
            // Whole-text equality, not contains: a TextView showing "Room 5A" does not match "Room
            // 5".
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity activity, String text)
    {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the action bar button labelled with the string labelRes ("Save*" too). */
    private void press(Activity activity, int labelRes)
    {
        View button = null;
        for (View v : views(activity.getWindow().getDecorView()))
        {
            // Action bar buttons are known by their ActionBarButton tag; startsWith lets a label
            // with a trailing "*" still match, and when several match, the last one found in tree
            // order is clicked.
            if (v.getTag() instanceof ActionBarButton
                    && ((TextView) v.findViewById(R.id.label)).getText().toString().startsWith(activity.getString(labelRes)))
            {
                button = v;
            }
        }
        // Fails with the label text as its message when no button matched, rather than with a
        // NullPointerException on the click.
        assertNotNull(activity.getString(labelRes), button);
        button.performClick();
        driver.idle();
    }

    /** Clicks the overflow menu row titled with the string titleRes. */
    private void pressOverflow(Activity activity, int titleRes)
    {
        for (View v : views(activity.getWindow().getDecorView()))
        {
            // Overflow menus are spinners whose adapter is an OverflowAdapter; each row is built
            // with getView(i, null, spinner) and clicked itself, so the row's own listener
            // performs the action.
            if (v instanceof Spinner && ((Spinner) v).getAdapter() instanceof OverflowAdapter)
            {
                OverflowAdapter menu = (OverflowAdapter) ((Spinner) v).getAdapter();
                for (int i = 0; i < menu.getCount(); i++)
                {
                    View row = menu.getView(i, null, (Spinner) v);
                    if (shows(row, activity.getString(titleRes)))
                    {
                        row.performClick();
                    }
                }
            }
        }
        // Unlike press(), nothing asserts that a row was found: a missing title just clicks
        // nothing.
        driver.idle();
    }

    @Test
    public void signIn_sendsNameAndRoomToCore_andTutorConnectingShowsConnectedScreen()
    {
        Activity signIn = signInScreen();
        assertEquals("SignInFragment", fragmentOf(signIn));

        signIn(signIn, "Ann", "Room 5");
        // getSent() holds one argument array per call; the first argument's text must carry the
        // name and the room, each in double quotes.
        List<Object[]> sent = driver.core().getSent("signInStudent");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0)[0].toString().contains("\"Ann\""));
        assertTrue(sent.get(0)[0].toString().contains("\"Room 5\""));

        Activity connected = nextOver(signIn);
        assertEquals("ConnectedFragment", fragmentOf(connected));
        // The disconnect message stays visible while no tutor has connected; connecting hides it.
        assertEquals(View.VISIBLE, connected.findViewById(R.id.disconnectDialogTextView).getVisibility());

        int node = driver.core().tutorAppears("Mr Tutor");
        driver.idle();
        driver.core().connectSession(node);
        driver.idle();
        // Connecting updates the same screen in place: no new activity starts.
        assertNull(driver.next());
        assertEquals(View.GONE, connected.findViewById(R.id.disconnectDialogTextView).getVisibility());
        assertTrue(shows(connected, "Mr Tutor"));
    }

    @Test
    public void signIn_blankNameOrRoom_showsErrorAndSendsNothing()
    {
        Activity signIn = signInScreen();
        signIn(signIn, "", "Room 5");
        // A blank name marks only the name field, leaving the room field without an error.
        assertEquals(signIn.getString(R.string.fieldCannotBeBlank),
                ((LabeledEditText) signIn.findViewById(R.id.name)).getEditText().getError().toString());
        assertNull(((LabeledEditText) signIn.findViewById(R.id.roomEditText)).getEditText().getError());

        signIn(signIn, "Ann", "");
        assertNull(((LabeledEditText) signIn.findViewById(R.id.name)).getEditText().getError());
        assertNotNull(((LabeledEditText) signIn.findViewById(R.id.roomEditText)).getEditText().getError());
        // Neither blank case reaches the core or opens another screen.
        assertEquals(0, driver.core().getSent("signInStudent").size());
        assertNull(driver.next());
    }

    @Test
    public void signIn_roomListSetting_offersRoomsInSpinner_andSendsChosenRoom()
    {
        SplashActivity.setShowDownloadDialog(driver.app, false);
        driver.launch();
        StudentConfiguration config = StudentConfiguration.getInstance(NativeService.getInstance());
        // Set after launch but before the splash ends, so the sign-in screen is built in room-list
        // mode, with the comma list giving two rooms.
        config.setRoomMode(DecaturConstants.kRoomList);
        config.setMultipleRoom("Room 5,Room 6");
        driver.waitSplash();
        Activity signIn = driver.next();
        assertEquals(View.GONE, signIn.findViewById(R.id.roomEditText).getVisibility());
        View rooms = signIn.findViewById(R.id.roomSpinner);
        assertEquals(View.VISIBLE, rooms.getVisibility());
        // The room spinner id may name a wrapper, so the Spinner is searched under it; index 1
        // selects the second room, "Room 6".
        for (View v : views(rooms))
        {
            if (v instanceof Spinner)
            {
                assertEquals(2, ((Spinner) v).getCount());
                ((Spinner) v).setSelection(1);
            }
        }

        ((LabeledEditText) signIn.findViewById(R.id.name)).setText("Ann");
        signIn.findViewById(R.id.signInButton).performClick();
        driver.idle();
        assertTrue(driver.core().getSent("signInStudent").get(0)[0].toString().contains("\"Room 6\""));
    }

    @Test
    public void signOut_fromConnectedScreenThroughConfirmDialog_endsSessionAndStaysOnSignIn()
    {
        Activity connected = connectedScreen();
        connected.findViewById(R.id.signOutButton).performClick();
        driver.idle();
        // The confirm dialog is started for a result from the connected screen, so it is fetched
        // with nextFor(connected).
        Activity dialog = driver.nextFor(connected);
        assertEquals("SignOutConfirmDialog", fragmentOf(dialog));

        press(dialog, R.string.oK);
        assertTrue(dialog.isFinishing());
        // Opened over the sign-in screen, the connected screen is not the task's root.
        shadowOf(connected).setIsTaskRoot(false);
        // Handing the OK result back makes the connected screen finish, send one signOutStudent
        // call and clear the control session.
        driver.returnResult(dialog, connected);
        assertTrue(connected.isFinishing());
        assertEquals(1, driver.core().getSent("signOutStudent").size());
        assertNull(NativeService.getControlSession());

        // The sign-in screen underneath comes back and stays.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Restart, start and resume replay how Android returns to the stopped sign-in screen; the
        // null from next() shows it does not move on to another screen.
        instrumentation.callActivityOnRestart(signInBelow);
        instrumentation.callActivityOnStart(signInBelow);
        instrumentation.callActivityOnResume(signInBelow);
        driver.idle();
        assertNull(driver.next());
    }

    @Test
    public void connectedHome_showsLessonDetails_andHelpRequestAndCancelReachCore()
    {
        Activity connected = connectedScreen();
        CoreModImpl core = driver.core();
        int student = core.getBinding("Student");
        // Two tagged strings are set on the Student binding and a change is notified; the screen
        // must then show both, next to the name and room typed at sign-in.
        core.setTaggedString(student, 236, "Fractions");
        core.setTaggedString(student, 238, "Mrs Teacher");
        core.notify(student, 30, 0, 1 | 4);
        driver.idle();
        assertTrue(shows(connected, "Fractions"));
        assertTrue(shows(connected, "Mrs Teacher"));
        assertTrue(shows(connected, "Room 5"));
        assertTrue(shows(connected, "Ann"));

        View help = connected.findViewById(R.id.helpButton);
        // The help button toggles: the first click sends invokeAction whose second argument
        // carries Action 6 and relabels the button to cancel, the second sends Action 8 and
        // restores the label.
        help.performClick();
        driver.idle();
        List<Object[]> actions = core.getSent("invokeAction");
        assertEquals(1, actions.size());
        assertTrue(actions.get(0)[1].toString().contains("\"Action\":6"));
        assertEquals(connected.getString(R.string.cancelHelpRequest),
                ((TextView) connected.findViewById(R.id.helpText)).getText().toString());

        help.performClick();
        driver.idle();
        actions = core.getSent("invokeAction");
        assertEquals(2, actions.size());
        assertTrue(actions.get(1)[1].toString().contains("\"Action\":8"));
        assertEquals(connected.getString(R.string.requestHelp),
                ((TextView) connected.findViewById(R.id.helpText)).getText().toString());
    }

    @Test
    public void connectedScreen_stopped_leavesNoHelpRequestListenerOnSession() throws Exception
    {
        Activity connected = connectedScreen();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(connected);
        instrumentation.callActivityOnStop(connected);
        driver.idle();
        // The listener list is private, so it is read by reflection; renaming the field makes this
        // test throw NoSuchFieldException rather than fail an assertion.
        Field listeners = ControlSession.class.getDeclaredField("mHelpRequestListeners");
        listeners.setAccessible(true);
        // After onStop the connected fragment must have left the control session's help-request
        // listeners.
        assertFalse(((List<?>) listeners.get(NativeService.getControlSession())).contains(((BaseActivity) connected).getContentFragment()));
    }

    @Test
    public void chat_tutorLineShowsInChatScreen_andTypedLineReachesCore() throws Exception
    {
        Activity connected = connectedScreen();
        // Starting a chat on the session opens the chat screen over the connected one without any
        // click.
        int chat = driver.core().startChat(session);
        driver.idle();
        Activity chatScreen = nextOver(connected);
        assertEquals("ChatFragment", fragmentOf(chatScreen));

        driver.core().sendChatLine(chat, "Mr Tutor", "Open your books");
        driver.idle();
        ListView list = (ListView) chatScreen.findViewById(R.id.chatMessageList);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // The |= keeps found true once any item's text equals the tutor's line, whatever items
            // come after it.
            found |= ((ChatElement) list.getAdapter().getItem(i)).getText().equals("Open your books");
        }
        assertTrue(found);

        EditText box = (EditText) chatScreen.findViewById(R.id.chatBox);
        box.setText("Which page?");
        // IME_ACTION_SEND stands for the keyboard's send key: the line goes to the core as the
        // second argument of sendChat, and the box is emptied.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        driver.idle();
        List<Object[]> sent = driver.core().getSent("sendChat");
        assertEquals(1, sent.size());
        assertEquals("Which page?", sent.get(0)[1]);
        assertEquals("", box.getText().toString());

        // Leaving from the overflow menu sends exactly one ejectFromChat and one closeChat.
        pressOverflow(chatScreen, R.string.leaveChat);
        assertEquals(1, driver.core().getSent("ejectFromChat").size());
        assertEquals(1, driver.core().getSent("closeChat").size());

        // Once paused, the chat screen no longer listens to its member sessions.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chatScreen);
        // getListeners() is not public, so it is invoked by reflection on the control session,
        // which the cast shows is a Session.
        Method listeners = Session.class.getDeclaredMethod("getListeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.invoke(NativeService.getControlSession()))
                .contains(((ChatFragment) ((BaseActivity) chatScreen).getContentFragment()).connectStatusListener));
    }

    @Test
    public void inbox_tutorMessageShowsInInbox_andDismissErasesIt()
    {
        Activity connected = connectedScreen();
        driver.core().addActivityItem(0, AppDriver.tags(45, "Read page 4", 69, "Mr Tutor"));
        driver.idle();
        // One inbox item makes the unread badge read "1".
        assertEquals("1", ((TextView) connected.findViewById(R.id.unreadMessageTextView)).getText().toString());

        connected.findViewById(R.id.readMessageButton).performClick();
        driver.idle();
        Activity inbox = nextOver(connected);
        assertEquals("InboxFragment", fragmentOf(inbox));
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.inboxRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Read page 4"));

        // getChildAt(0) needs the list to have laid out its first row; dismissing removes the item
        // both from the adapter and from the service's student inbox.
        list.getChildAt(0).findViewById(R.id.dismiss).performClick();
        driver.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, NativeService.getInstance().getStudentInbox().getCount());
    }

    @Test
    public void notifications_showProductMailAndChat_andTapOpensNamedScreen() throws Exception
    {
        Activity connected = connectedScreen();
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once connected, notification id 1 is posted, while id 2 stays absent until an inbox item
        // arrives.
        assertNotNull(shadowOf(manager).getNotification(1));
        assertNull(shadowOf(manager).getNotification(2));

        driver.core().addActivityItem(0, AppDriver.tags(45, "Read page 4", 69, "Mr Tutor"));
        driver.idle();
        Notification mail = shadowOf(manager).getNotification(2);
        assertNotNull(mail);
        // The mail notification's content info is the unread count, "1" for the single item.
        assertEquals("1", shadowOf(mail).getContentInfo().toString());

        // Firing the notification's pending intent opens the inbox over the connected screen.
        mail.contentIntent.send();
        driver.idle();
        Activity inbox = nextOver(connected);
        assertEquals("InboxFragment", fragmentOf(inbox));

        driver.core().startChat(session);
        driver.idle();
        assertEquals("ChatFragment", fragmentOf(nextOver(inbox)));
        // A started chat both opens the chat screen and posts notification id 3.
        assertNotNull(shadowOf(manager).getNotification(3));

        // The next refresh after a registration arrives shows it in the product notification.
        driver.core().notify(session, 23, driver.core().createObject(AppDriver.tags(47, 1, 238, "Mr Tutor")), 1);
        driver.idle();
        // This second inbox item gives the refresh that the assertion below reads from
        // notification 1.
        driver.core().addActivityItem(0, AppDriver.tags(45, "Read page 5", 69, "Mr Tutor"));
        driver.idle();
        assertEquals(connected.getString(R.string.pleaseCompleteRegistration),
                shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
    }

    @Test
    public void settings_savedPortRestartsServiceThroughSplash()
    {
        Activity settings = settingsScreen();
        ((LabeledEditText) settings.findViewById(R.id.port)).setText("6000");
        // Runs work queued by typing before the Save button is looked up and pressed.
        driver.idle();
        press(settings, R.string.save);
        // Saving does not stop the service by itself; the driver's stopService() completes the
        // stop, and only then does the splash start.
        assertTrue(NativeService.isRunning());
        driver.stopService();
        assertFalse(NativeService.isRunning());

        Activity splash = driver.next();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(settings.isFinishing());
        // Restarting the services and waiting out the splash returns to sign-in, where the saved
        // port, 6000, is now the default.
        driver.startServices();
        driver.waitSplash();
        assertEquals("SignInFragment", fragmentOf(driver.next()));
        assertEquals(6000, StudentConfiguration.getInstance(NativeService.getInstance()).getDefaultPort());
    }

    @Test
    public void settings_portOutOfRange_showsErrorAndSavesNothing()
    {
        Activity settings = settingsScreen();
        int port = StudentConfiguration.getInstance(NativeService.getInstance()).getDefaultPort();
        LabeledEditText portField = (LabeledEditText) settings.findViewById(R.id.port);
        // Zero is outside the accepted range, so Save sets invalidRange on the field, keeps the
        // old port, leaves the screen open and the service running.
        portField.setText("0");
        driver.idle();
        press(settings, R.string.save);
        assertEquals(settings.getString(R.string.invalidRange), portField.getEditText().getError().toString());
        assertEquals(port, StudentConfiguration.getInstance(NativeService.getInstance()).getDefaultPort());
        assertFalse(settings.isFinishing());
        assertTrue(NativeService.isRunning());
    }

    @Test
    public void passwordSetup_valuesDiffer_staysOpen_andMatchingValuesFillSettings()
    {
        Activity settings = settingsScreen();
        settings.findViewById(R.id.changeButton).performClick();
        driver.idle();
        Activity dialog = driver.nextFor(settings);
        assertEquals("PasswordSetupDialog", fragmentOf(dialog));

        ((EditText) dialog.findViewById(R.id.valueOne)).setText("secret");
        ((EditText) dialog.findViewById(R.id.valueTwo)).setText("secrat");
        // Differing values only raise a toast; the dialog stays open for another try.
        press(dialog, R.string.oK);
        assertFalse(dialog.isFinishing());
        assertEquals(dialog.getString(R.string.thePasswordThatYouHaveEnteredAreDifferentPleaseEnterAgain),
                ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.valueTwo)).setText("secret");
        press(dialog, R.string.oK);
        assertTrue(dialog.isFinishing());
        driver.returnResult(dialog, settings);
        // Matching values come back as the dialog's result and fill the settings password field.
        assertEquals("secret", ((LabeledEditText) settings.findViewById(R.id.passwordEditText)).getText().toString());
    }

    @Test
    public void settingsPassword_wrongEntryIsRefused_rightOneOpensSettings()
    {
        Activity signIn = signInScreen();
        // Set after the sign-in screen is up, so the next settings request asks for the password
        // first.
        StudentConfiguration.getInstance(NativeService.getInstance()).setPassword("pw");
        pressOverflow(signIn, R.string.settings);
        Activity dialog = driver.nextFor(signIn);
        assertEquals("PasswordEntryDialog", fragmentOf(dialog));
        ((EditText) dialog.findViewById(R.id.valueOne)).setText("PW");
        press(dialog, R.string.login);
        driver.returnResult(dialog, signIn);
        assertEquals(signIn.getString(R.string.passwordIncorrectPleaseTryAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        // A refused entry leaves sign-in open and starts a new entry dialog over it.
        dialog = driver.nextFor(signIn);
        ((EditText) dialog.findViewById(R.id.valueOne)).setText("pw");
        press(dialog, R.string.login);
        driver.returnResult(dialog, signIn);
        // The right password finishes sign-in and opens settings, whose content fragment is
        // ConfigurationFragment.
        assertTrue(signIn.isFinishing());
        assertEquals("ConfigurationFragment", fragmentOf(driver.next()));
    }

    @Test
    public void diagnostics_setsAndReadsCoreConfigValue()
    {
        Activity settings = settingsScreen();
        View version = settings.findViewById(R.id.version);
        // Seven taps on the version view, followed by one idle(), open the diagnostics screen.
        for (int i = 0; i < 7; i++)
        {
            version.performClick();
        }
        driver.idle();
        Activity secret = nextOver(settings);
        assertEquals("SecretFragment", fragmentOf(secret));

        ((EditText) secret.findViewById(R.id.section)).setText("Test");
        ((EditText) secret.findViewById(R.id.name)).setText("Level");
        ((EditText) secret.findViewById(R.id.value)).setText("42");
        // With the spinner at its first entry, execute writes 42 to section Test, name Level in
        // the core config; 0 is only getConfigInt's fallback.
        secret.findViewById(R.id.execute).performClick();
        driver.idle();
        assertEquals(42, driver.core().getConfigInt("Test", "Level", 0));

        ((Spinner) secret.findViewById(R.id.spinner)).setSelection(1);
        driver.idle();
        secret.findViewById(R.id.execute).performClick();
        driver.idle();
        assertEquals("42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadDialog_opensOnFirstRunOnly_andClosesWithoutAddon()
    {
        // Without clearing the first-run flag, launch opens DownloadDialog over the splash; the
        // dialog finishes at once and clears the flag.
        Activity splash = driver.launch();
        Activity dialog = driver.nextFor(splash);
        assertEquals("DownloadDialog", fragmentOf(dialog));
        assertTrue(dialog.isFinishing());
        assertFalse(SplashActivity.shouldShowDownloadDialog(driver.app));

        // Returning the dialog's result lets the splash carry on to sign-in.
        driver.returnResult(dialog, splash);
        driver.waitSplash();
        assertEquals("SignInFragment", fragmentOf(driver.next()));
    }

    @Test
    public void productWarning_whenOtherAppHoldsTransport_okStopsService()
    {
        SplashActivity.setShowDownloadDialog(driver.app, false);
        Activity splash = driver.launch();
        // Marked before the splash ends, so the splash opens ProductWarningDialog instead of
        // sign-in.
        driver.core().setTransportAborted(true);
        driver.waitSplash();
        Activity dialog = driver.nextFor(splash);
        assertEquals("ProductWarningDialog", fragmentOf(dialog));

        // OK finishes the splash; the driver's stopService() then leaves the service stopped.
        press(dialog, R.string.oK);
        driver.returnResult(dialog, splash);
        assertTrue(splash.isFinishing());
        driver.stopService();
        assertFalse(NativeService.isRunning());
    }
}
