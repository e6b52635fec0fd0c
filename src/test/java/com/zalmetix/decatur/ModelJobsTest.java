/*
 * Tests the model objects end to end under Robolectric. AppDriver launches the app, which starts
 * NativeService with a CoreModImpl that the tests can drive as the tutor side (tutorAppears,
 * connectSession, setTaggedInt, notify) and that records the calls the model makes, read back with
 * getSent. Each test changes the core, runs the queued main-thread work with driver.idle, and then
 * checks model state, listener calls and recorded core calls. setUp launches and tearDown shuts
 * down a fresh driver for every test, so state such as the control session does not carry over.
 */
package com.zalmetix.decatur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.CoreView;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.decatur.object.Message;
import com.zalmetix.decatur.object.MessageInbox;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.decatur.object.Survey;
import com.zalmetix.school.student.AppDriver;
import com.zalmetix.school.student.service.NativeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The model's jobs, driven through the core stand-in's tutor side while the service joins the
 * model objects as it does in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelJobsTest
{
    private AppDriver driver;
    private CoreModImpl core;
    private NativeService service;

    @Before
    public void setUp()
    {
        driver = new AppDriver();
        driver.launch();
        // Read after launch, since the static instance exists only once the driver has started the
        // service.
        service = NativeService.getInstance();
        core = driver.core();
    }

    @After
    public void tearDown()
    {
        driver.shutdown();
    }

    /** A tutor appears and its session connects; returns the session token. */
    private int connectTutor(String name)
    {
        // Idled between the two steps so that the tutor list's listener has created the pending
        // session before the connection is reported; setControlSession then promotes it, and the
        // returned token is the connected session's.
        int node = core.tutorAppears(name);
        driver.idle();
        int session = core.connectSession(node);
        driver.idle();
        return session;
    }

    @Test
    public void signIn_sendsRoomAndNameToCore_andSignsOut() throws Exception
    {
        Student student = service.getStudent();
        student.signIn("Ann", "Lab 2");
        driver.idle();

        // Each recorded entry is the argument array of one call; the first argument here is the
        // sign-in JSON.
        List<Object[]> sent = core.getSent("signInStudent");
        assertEquals(1, sent.size());
        JSONObject json = new JSONObject((String) sent.get(0)[0]);
        assertEquals("Lab 2", json.getString("Room"));
        assertEquals("Ann", json.getString("Name"));
        assertTrue(student.isSignedIn());
        assertEquals("Lab 2", student.getRoom());

        // Signed in already: nothing more goes to the core.
        student.signIn("Bob", "Lab 3");
        assertEquals(1, core.getSent("signInStudent").size());

        // The second signOut on a student who is already signed out sends nothing, so the count
        // stays at one.
        student.signOut();
        assertFalse(student.isSignedIn());
        student.signOut();
        assertEquals(1, core.getSent("signOutStudent").size());
    }

    /** Hears the rewards under a name, then stops listening. */
    private static class RewardsOnce implements Student.StudentListenable
    {
        private final Student student;
        private final String name;
        private final List<String> heard;

        RewardsOnce(Student student, String name, List<String> heard)
        {
            this.student = student;
            this.name = name;
            this.heard = heard;
        }

        @Override
        public void onRewardsUpdated(int value)
        {
            heard.add(name + " " + value);
            student.removeStudentValueUpdatedListener(this);
        }

        @Override
        public void onTeacherUpdated(String name)
        {
        }

        @Override
        public void onClassTitleUpdated(String title)
        {
        }

        @Override
        public void onRoomUpdated(String room)
        {
        }

        @Override
        public void onObjectivesUpdated(String value)
        {
        }

        @Override
        public void onOutcomeUpdated(String value)
        {
        }
    }

    @Test
    public void studentRewards_reachEveryListener_whenOneStopsListening()
    {
        Student student = service.getStudent();
        List<String> heard = new ArrayList<>();
        student.addStudentValueUpdatedListener(new RewardsOnce(student, "first", heard));
        student.addStudentValueUpdatedListener(new RewardsOnce(student, "second", heard));
        // An int is set on the bound Student object and a notification is raised on it; both
        // listeners must hear the value 3, in the order they were added.
        int token = core.getBinding("Student");
        core.setTaggedInt(token, 291, 3);
        core.notify(token, 40, 0, 0);
        driver.idle();
        assertEquals(Arrays.asList("first 3", "second 3"), heard);
    }

    @Test
    public void tutorSession_connects_andBecomesTheServiceControlSession()
    {
        int node = core.tutorAppears("Mr Green");
        driver.idle();
        // Still null because an appearing tutor only fills the pending slot.
        assertNull(NativeService.getControlSession());

        int session = core.connectSession(node);
        driver.idle();
        ControlSession control = NativeService.getControlSession();
        assertNotNull(control);
        assertEquals(session, control.getToken());
        assertTrue(control.isSessionConnected());
        assertEquals("Mr Green", service.getTutor().getName());
    }

    /** Records the connect and disconnect a session listener hears, under a name. */
    private static Session.ConnectStatusListenable recorder(final String name, final List<String> heard)
    {
        return new Session.ConnectStatusListenable()
        {
            @Override
            public void onConnected(Session s, int connectionId)
            {
                heard.add(name + " connected " + s.getToken());
            }

            @Override
            public void onDisconnected(Session s, int connectionId)
            {
                heard.add(name + " disconnected " + s.getToken());
            }

            @Override
            public void onSelecting(Session s, int connectionId)
            {
                heard.add(name + " selecting " + s.getToken());
            }
        };
    }

    @Test
    public void sessionStatus_reachesTheChatAndViewerSessionListeners()
    {
        int node = core.tutorAppears("Mr Green");
        driver.idle();
        int session = core.connectSession(node);
        List<String> heard = new ArrayList<>();
        // As the chat screen registers on the cached session and the viewer on a Session of its own.
        ControlSession.getSession(session).addListener(recorder("chat", heard));
        new Session(service, session).addListener(recorder("viewer", heard));
        driver.idle();
        assertEquals(Arrays.asList("chat connected " + session, "viewer connected " + session), heard);

        heard.clear();
        // The next two statuses are checked only through the callbacks they produce: selecting,
        // then disconnected, after which the service no longer reports a control session.
        core.setSessionStatus(session, 16);
        driver.idle();
        assertEquals(Arrays.asList("chat selecting " + session, "viewer selecting " + session), heard);

        heard.clear();
        core.setSessionStatus(session, 8);
        driver.idle();
        assertEquals(Arrays.asList("chat disconnected " + session, "viewer disconnected " + session), heard);
        assertNull(NativeService.getControlSession());
    }

    @Test
    public void randomPick_ofAnotherStudent_withTheMainThreadBusy_flashesAndCancelsTheQuestionMark() throws Exception
    {
        int session = connectTutor("Mr Green");
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        // The default handler is swapped for one that collects exceptions from background threads,
        // and it is restored in the finally block even when a step fails.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                crashes.add(e);
            }
        });
        try
        {
            core.notify(session, 41, 0, 0);
            // The notification alone runs; the main thread then stays busy until the flash thread ends.
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Thread thread : Thread.getAllStackTraces().keySet())
            {
                if (thread.getClass().getName().startsWith(ControlSession.class.getName() + "$"))
                {
                    thread.join();
                }
            }
            driver.idle();
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // No thread may have crashed; the latest toast shows "?" and was cancelled after being
        // shown.
        assertEquals(Collections.emptyList(), crashes);
        Toast flash = ShadowToast.getLatestToast();
        assertEquals("?", ((TextView) flash.getView()).getText().toString());
        assertTrue(shadowOf(flash).isCancelled());
    }

    @Test
    public void coreView_thatTheCoreDoesNotCreate_isNeitherAttachedNorStarted_andItsThreadIsUnregistered()
    {
        // A core whose createView always returns -1, so the view is never created.
        final CoreModImpl refusing = new CoreModImpl(service.getFilesDir().getPath())
        {
            @Override
            public synchronized int createView(int user, String json, Notifiable notifiable)
            {
                return -1;
            }
        };
        CoreInterfaceable coreInterface = new CoreInterfaceable()
        {
            @Override
            public CoreMod getCoreMod()
            {
                return refusing;
            }

            @Override
            public int getUserId()
            {
                return refusing.getUserId();
            }
        };
        // Runs each posted task at once, so every lifecycle step finishes before moveToState
        // returns.
        CoreModImpl.Handler glThread = new CoreModImpl.Handler()
        {
            @Override
            public void post(Runnable r)
            {
                r.run();
            }
        };
        // As the viewer starts its view, then cleans it up.
        CoreView view = new CoreView(coreInterface, glThread, 7, false);
        view.moveToState(CoreView.LIFECYCLE_START_VIEW);
        // The view stops at thread registration because view creation failed; thread 2 is left
        // registered until the next step removes it.
        assertEquals("LIFECYCLE_REGISTER_THREAD", view.getLifecycleState());
        assertTrue(refusing.isThreadRegistered(2));

        view.moveToState(CoreView.LIFECYCLE_UNREGISTER_THREAD);
        assertEquals("LIFECYCLE_UNREGISTER_THREAD", view.getLifecycleState());
        assertFalse(refusing.isThreadRegistered(2));
    }

    @Test
    public void chat_tutorLineArrives_andStudentLineIsSent()
    {
        int session = connectTutor("Mr Green");
        int chatId = core.startChat(session);
        driver.idle();
        // The chat is found by the session token, and its own token must match the one startChat
        // returned.
        Chat chat = ChatContainer.getChatForSession(session);
        assertNotNull(chat);
        assertEquals(chatId, chat.getToken());

        core.sendChatLine(chatId, "Mr Green", "Page 4, please");
        driver.idle();
        // The newest history entry is the tutor's line, with the member and text as sent.
        ChatElement line = chat.getHistory().get(chat.getHistory().size() - 1);
        assertEquals("Mr Green", line.getMember());
        assertEquals("Page 4, please", line.getText());

        // No idle is needed: the send is recorded with the chat token first and the text second,
        // and the line is added to the local history straight away.
        chat.sendMessage("Done");
        assertEquals("Done", core.getSent("sendChat").get(0)[1]);
        assertEquals(chatId, core.getSent("sendChat").get(0)[0]);
        assertEquals("Done", chat.getHistory().get(chat.getHistory().size() - 1).getText());

        // The tutor closes the chat.
        core.notify(chatId, 4, 0, 0);
        // After closing, the container no longer holds a chat for the session, and exactly one
        // closeChat reached the core.
        driver.idle();
        assertNull(ChatContainer.getChatForSession(session));
        assertEquals(1, core.getSent("closeChat").size());
    }

    @Test
    public void inbox_messageArrives_fromTheTutor_andIsDismissed()
    {
        connectTutor("Mr Green");
        MessageInbox inbox = service.getStudentInbox();
        final List<Integer> indices = new ArrayList<>();
        inbox.addListener(new MessageInbox.MessageInboxListenable()
        {
            @Override
            public void onMessageCountChanged(int unreadCount, int index)
            {
                indices.add(index);
            }
        });
        // AppDriver.tags builds the tagged values for the item; the assertions below show that tag
        // 45 carries the text and tag 44 the caption.
        int index = core.addActivityItem(0, AppDriver.tags(45, "Bring your book", 44, "Homework", 72, 2));
        driver.idle();
        // The listener hears exactly one change, at the index that addActivityItem returned.
        assertEquals(Collections.singletonList(index), indices);

        Message message = inbox.getMessageAt(0);
        assertEquals("Bring your book", message.getText());
        assertEquals("Homework", message.getCaption());
        // The sender is taken from the connected tutor's name.
        assertEquals("Mr Green", message.getSender());
        inbox.dismiss(message);
        assertEquals(0, inbox.getCount());
    }

    @Test
    public void inbox_dismissAll_removesEveryMessage()
    {
        MessageInbox inbox = service.getStudentInbox();
        for (int i = 0; i < 5; i++)
        {
            core.addActivityItem(0, AppDriver.tags(45, "Message " + i));
        }
        driver.idle();
        // All five items are counted after a single idle.
        assertEquals(5, inbox.getCount());

        // One notification on the inbox's own token empties it.
        core.notify(inbox.getToken(), 37, 0, 0);
        driver.idle();
        assertEquals(0, inbox.getCount());
    }

    @Test
    public void survey_isAnswered_withTheResultJsonToCore() throws Exception
    {
        int session = connectTutor("Mr Green");
        // The survey JSON lists three answers, one of them empty.
        int token = core.createObject(AppDriver.tags(211, "{\"answertype\":0,\"question\":\"Which planet?\",\"answers\":[\"Mars\",\"\",\"Venus\"]}"));
        core.notify(session, 23, token, 0);
        driver.idle();

        Survey survey = NativeService.getControlSession().getSurvey();
        assertEquals("Which planet?", survey.getQuestion());
        // The empty answer is dropped, so two remain and "Venus" moves from index 2 to index 1.
        assertEquals(2, survey.getAnswers().length);
        assertEquals("Venus", survey.getAnswers()[1]);

        survey.setAnswer(1);
        Object[] sent = core.getSent("respondToSurvey").get(0);
        assertEquals(token, sent[0]);
        assertEquals(0, sent[1]);
        // The index passed to setAnswer is sent back as result, here 1, counted among the answers
        // that remain after the empty one is dropped.
        assertEquals(1, new JSONObject((String) sent[2]).getInt("result"));
    }

    @Test
    public void qanda_answerIsSent_onceAQuestion() throws Exception
    {
        int session = connectTutor("Mr Green");
        int qanda = core.startQandA(session);
        driver.idle();
        QandASession qa = NativeService.getControlSession().getQuestionAndAnswer();
        assertEquals(qanda, qa.getToken());

        // The value 3 set here comes back as RoundNumber in the answer JSON.
        core.setTaggedInt(qanda, 313, 3);
        core.notify(qanda, 44, 0, 0);
        driver.idle();
        assertTrue(qa.isQuestionInProgress());

        // Only the first answer of a question is sent; the second answer and the not-answered call
        // add nothing, so a single command is recorded.
        qa.sendAnswer("42");
        qa.sendAnswer("43");
        qa.sendNotAnsweredInTime();
        List<Object[]> sent = core.getSent("sendQandACommand");
        assertEquals(1, sent.size());
        assertEquals(qanda, sent.get(0)[0]);
        assertEquals(0, sent.get(0)[1]);
        JSONObject json = new JSONObject((String) sent.get(0)[2]);
        assertEquals(3, json.getInt("RoundNumber"));
        assertEquals("42", json.getString("Answer"));
        assertTrue(json.getLong("AnswerTime") >= 0);
    }

    @Test
    public void file_arrives_andIsRenamed() throws Exception
    {
        FileExplorer explorer = service.getFileExplorer();
        final List<String> heard = new ArrayList<>();
        explorer.addFileExplorerListener(new FileExplorer.FileExplorerListener()
        {
            @Override
            public void onAdded(int fileId)
            {
                heard.add("added " + fileId);
            }

            @Override
            public void onChanged(int fileId)
            {
            }

            @Override
            public void onDeleted(int fileId)
            {
            }

            @Override
            public void onRenamed(int fileId)
            {
                heard.add("renamed " + fileId);
            }
        });
        // The nine ASCII characters of "chapter 1" encode to nine UTF-8 bytes, the size checked
        // below.
        int index = core.sendFile("notes.txt", "chapter 1".getBytes("UTF-8"));
        driver.idle();
        assertEquals(Collections.singletonList("added " + index), heard);
        // One added event, with the index sendFile returned, and no transfer still running once
        // idle has run.
        assertFalse(explorer.isFileTransferActive());
        assertEquals(1, explorer.getCount());

        FileExplorerFile file = explorer.getFileAt(0);
        assertEquals("notes.txt", file.getName());
        assertEquals(9, file.getSizeInBytes());
        file.renameFile("essay.txt");
        driver.idle();
        // The rename is heard as the second event and changes the name in the explorer.
        assertEquals("renamed " + index, heard.get(1));
        assertEquals("essay.txt", explorer.getFile(index).getName());
        // The file on disk is renamed as well: the new path exists and no file under the old name
        // is left in the drop folder.
        File renamed = new File(file.getPath());
        assertEquals("essay.txt", renamed.getName());
        assertTrue(renamed.exists());
        assertFalse(new File(explorer.getDropboxPath(), "notes.txt").exists());
    }
}
