package com.zalmetix.school.student.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.object.FileExplorerFile;
import com.zalmetix.decatur.object.QandASession;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.view.LabeledEditText;
import com.zalmetix.school.student.AppDriver;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.ui.SurveyFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Screens the tutor opens on the student: survey, results, registration, Q&A, team chooser, random
 * pick, and the received files with rename and delete. The core stand-in plays the tutor.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensPart2Test
{
    private AppDriver driver;
    private CoreModImpl core;
    private int session;
    /** The activities in front, newest first; the one beneath is paused as Android does. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Before
    public void connectTutor() throws Exception
    {
        // Test host: each test has its own files folder, but FileProvider keeps the first one's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        driver = new AppDriver();
        Activity splash = driver.launch();
        // A fresh app shows the download dialog first; finishing it and returning the result lets
        // the splash go on.
        Activity download = driver.nextFor(splash);
        download.finish();
        driver.returnResult(download, splash);
        driver.waitSplash();
        // Opens whatever the splash goes on to, unchecked, as the bottom of the stack.
        next(null);
        core = driver.core();
        int tutor = core.tutorAppears("Mr Tutor");
        driver.idle();
        session = core.connectSession(tutor);
        driver.idle();
        // Connecting starts the connected screen, which lies beneath the screens the tests open.
        next("ConnectedFragment");
    }

    @After
    public void tearDown()
    {
        driver.shutdown();
    }

    /**
     * Opens the next activity the app started (waiting for starts from the redirect threads),
     * pausing the one in front; checks its content fragment when a name is given.
     */
    @SuppressWarnings("unchecked")
    private Activity next(String fragment) throws Exception
    {
        Intent intent = null;
        // Polls up to 50 times, about 5 s, idling each time so starts posted from other threads
        // reach the record.
        for (int i = 0; i < 50 && (intent = shadowOf(driver.app).getNextStartedActivity()) == null; i++)
        {
            driver.idle();
            Thread.sleep(100);
        }
        assertNotNull("no screen opened", intent);
        if (!screens.isEmpty())
        {
            // Pausing the front screen before the new one resumes follows the platform's order.
            screens.peek().pause();
        }
        // The intent must name a component; the class is loaded from it and setup builds it to the
        // resumed state.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(cls, intent).setup());
        driver.idle();
        Activity activity = screens.peek().get();
        if (fragment != null)
        {
            assertEquals(fragment, ((BaseActivity) activity).getContentFragment().getClass().getSimpleName());
        }
        return activity;
    }

    /** The screen in front closed itself; the one beneath comes back. */
    private void closed() throws Exception
    {
        // Waits up to about 3 s for the screen to finish itself, idling between checks so posted
        // work can run.
        for (int i = 0; i < 30 && !screens.peek().get().isFinishing(); i++)
        {
            driver.idle();
            Thread.sleep(100);
        }
        assertTrue("screen still open", screens.peek().get().isFinishing());
        // The finished screen is taken down the rest of the way, and the one beneath, which must
        // exist, is resumed.
        screens.pop().pause().stop().destroy();
        screens.peek().resume();
        driver.idle();
    }

    /** Clicks the action bar button with that label. */
    private void clickBar(Activity activity, int label)
    {
        View button = barButton(activity.getWindow().getDecorView(), activity.getString(label));
        assertNotNull(button);
        button.performClick();
        driver.idle();
    }

    private static View barButton(View view, String label)
    {
        // Depth-first: a view matches when its tag is an ActionBarButton and its label child shows
        // that text; the first match in child order wins, and a matching tag without a label child
        // fails here.
        if (view.getTag() instanceof ActionBarButton && label.equals(((TextView) view.findViewById(R.id.label)).getText().toString()))
        {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = barButton(((ViewGroup) view).getChildAt(i), label);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void survey_firstTapSendsTheAnswerToCore_andClosesTheScreen() throws Exception
    {
        // The survey's JSON holds three answers, which the grid shows in three columns.
        int survey = core.createObject(AppDriver.tags(211, "{\"answertype\":1,\"question\":\"Done?\",\"answers\":[\"Yes\",\"No\",\"Maybe\"]}"));
        core.notify(session, 23, survey, 0);
        driver.idle();
        Activity screen = next("SurveyFragment");
        assertEquals("Done?", text(screen.getWindow().getDecorView(), R.id.question));
        GridView grid = (GridView) screen.findViewById(R.id.listview);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());

        // Taps the third answer, then the first; only the first tap is sent, so the result is
        // index 2.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.button).performClick();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.button).performClick();
        driver.idle();

        List<Object[]> sent = core.getSent("respondToSurvey");
        assertEquals(1, sent.size());
        assertEquals(survey, sent.get(0)[0]);
        assertEquals(2, new JSONObject((String) sent.get(0)[2]).getInt("result"));
        assertTrue(screen.isFinishing());
        // Answering clears the survey held by the control session.
        assertNull(NativeService.getControlSession().getSurvey());
    }

    @Test
    public void surveyResults_showPieChartAndLegend_followUpdates_andCloseWhenHidden() throws Exception
    {
        // Red 1 and Blue 2 of 3 participants give 1/3 = 33.3% and 2/3 = 66.7%, shown with one
        // decimal.
        int results = core.createObject(AppDriver.tags(212, "{\"type\":0,\"question\":\"Colour?\",\"responses\":[{\"Red\":1},{\"Blue\":2}],\"participants\":3}"));
        core.notify(session, 25, results, 0);
        driver.idle();
        Activity screen = next("SurveyResultsFragment");
        ViewGroup legend = (ViewGroup) screen.findViewById(R.id.legend);
        assertEquals("Colour?", text(screen.getWindow().getDecorView(), R.id.question));
        assertEquals("Red (33.3%)", text(legend.getChildAt(0), R.id.text));
        assertEquals("Blue (66.7%)", text(legend.getChildAt(1), R.id.text));
        // Each result's colour is taken from pieColors by its position.
        assertEquals(SurveyFragment.pieColors[1], NativeService.getControlSession().getSurveyResults().getResults().get(1).getColor());

        // The update replaces the JSON on the same object; the same legend rows are rewritten, Red
        // 3 of 3 = 100.0% and Blue 0 = 0.0%.
        core.setTaggedString(results, 212, "{\"type\":0,\"question\":\"Colour?\",\"responses\":[{\"Red\":3},{\"Blue\":0}],\"participants\":3}");
        core.notify(session, 27, results, 0);
        driver.idle();
        assertEquals("Red (100.0%)", text(legend.getChildAt(0), R.id.text));
        assertEquals("Blue (0.0%)", text(legend.getChildAt(1), R.id.text));

        core.notify(session, 26, 0, 0);
        driver.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registration_fillsNameAndAskedFields_sendsAnswersToCore_andCloses() throws Exception
    {
        // The stored name is split at the space into forename Ann and surname Lee.
        NativeService.getInstance().getStudent().setName("Ann Lee");
        // The form's flags choose which fields show: with these, class and room stay hidden, while
        // the teacher's name and a custom field labelled by its own tag appear.
        int form = core.createObject(AppDriver.tags(47, 1 | 2 | 16 | 64, 232, "Favourite colour", 238, "Mr Tutor"));
        core.notify(session, 23, form, 1);
        driver.idle();
        Activity screen = next("RegistrationFragment");
        LabeledEditText forename = (LabeledEditText) screen.findViewById(R.id.forenameContainer);
        LabeledEditText surname = (LabeledEditText) screen.findViewById(R.id.surnameContainer);
        LabeledEditText custom = (LabeledEditText) screen.findViewById(R.id.customOneContainer);
        assertEquals("Ann", forename.getText().toString());
        assertEquals("Lee", surname.getText().toString());
        assertEquals("Favourite colour", custom.getLabel().getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.classContainer).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.roomContainer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.teacherNameContainer).getVisibility());

        surname.setText("Lee-Smith");
        custom.setText("Green");
        // Clicking Register reads the edited fields and sends them as one JSON answer.
        clickBar(screen, R.string.register);

        List<Object[]> sent = core.getSent("respondToSurvey");
        assertEquals(1, sent.size());
        assertEquals(form, sent.get(0)[0]);
        assertEquals(1, sent.get(0)[1]);
        JSONObject answers = new JSONObject((String) sent.get(0)[2]);
        assertEquals("Ann", answers.getString("Forename"));
        assertEquals("Lee-Smith", answers.getString("Surname"));
        assertEquals("Green", answers.getString("CustomField1"));
        // Fields the form did not show are left out of the JSON.
        assertFalse(answers.has("Classname"));
        // The student's name is rebuilt from forename and surname, so the edited surname sticks.
        assertEquals("Ann Lee-Smith", NativeService.getInstance().getStudent().getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registration_blankAskedField_isMarked_andNothingIsSent() throws Exception
    {
        NativeService.getInstance().getStudent().setName("Ann");
        // With these flags the form asks for a student ID, which nothing fills in.
        int form = core.createObject(AppDriver.tags(47, 1 | 8));
        core.notify(session, 23, form, 1);
        driver.idle();
        Activity screen = next("RegistrationFragment");
        LabeledEditText studentId = (LabeledEditText) screen.findViewById(R.id.studentidContainer);

        clickBar(screen, R.string.register);
        // A blank asked field blocks the send, sets an error on the field's EditText and keeps the
        // screen open.
        assertEquals(0, core.getSent("respondToSurvey").size());
        assertEquals(screen.getString(R.string.fieldCannotBeBlank), studentId.getEditText().getError().toString());
        assertFalse(screen.isFinishing());

        studentId.setText("S42");
        clickBar(screen, R.string.register);
        assertEquals(1, core.getSent("respondToSurvey").size());
        // Once filled, the error is cleared and the single send goes out.
        assertNull(studentId.getEditText().getError());
        assertTrue(screen.isFinishing());
    }

    /** The tutor starts Q&A with the local student in a team; returns the Q&A token. */
    private int startQandA(int mode, int thinkSeconds, int answerSeconds) throws Exception
    {
        // Starting Q&A opens its screen; the three notices that follow come before any list data
        // exists.
        int qanda = core.startQandA(session);
        driver.idle();
        next("QandAFragment2");
        core.notify(qanda, 47, 0, 0);
        core.notify(qanda, 48, 0, 0);
        core.notify(qanda, 50, 0, 0);
        driver.idle();
        // One team node and two student nodes linked to it by the team's token; Ann is made the
        // local student through her node's token.
        int team = core.addListNode(11, AppDriver.tags(13, "Reds", 303, 0xffff0000, 291, 2));
        int me = core.addListNode(10, AppDriver.tags(13, "Ann", 295, team));
        core.addListNode(10, AppDriver.tags(13, "Bob", 295, team));
        core.setTaggedInt(qanda, 305, me);
        core.setTaggedInt(qanda, 309, mode);
        // Round 4, the number the question tests read back.
        core.setTaggedInt(qanda, 313, 4);
        core.setTaggedInt(qanda, 316, thinkSeconds);
        core.setTaggedInt(qanda, 318, answerSeconds);
        driver.idle();
        return qanda;
    }

    @Test
    public void qanda_listsStudentsTeamsAndAnswersFastestFirst_andShowsTheLocalTeam() throws Exception
    {
        startQandA(0, 0, 0);
        // Answer times are in milliseconds and shown as seconds with two decimals: 1200 becomes
        // 1.20 and 40000 becomes 40.00.
        core.addListNode(13, AppDriver.tags(13, "Bob", 319, 2500));
        // Only Ann's answer carries the extra tag, and only her row gets a mark.
        core.addListNode(13, AppDriver.tags(13, "Ann", 319, 1200, 320, 0));
        // Two slow answers at the same time
        core.addListNode(13, AppDriver.tags(13, "Cy", 319, 40000));
        core.addListNode(13, AppDriver.tags(13, "Dee", 319, 40000));
        driver.idle();
        Activity screen = screens.peek().get();
        ListView answers = (ListView) screen.findViewById(R.id.answerList);
        // Fastest first: Ann 1200, Bob 2500, then Cy and Dee at 40000, the tie kept in the order
        // added.
        assertEquals(4, answers.getAdapter().getCount());
        View first = answers.getAdapter().getView(0, null, answers);
        assertEquals("Ann", text(first, R.id.studentName));
        assertEquals("1.20", text(first, R.id.answerTime));
        assertNotNull(((ImageView) first.findViewById(R.id.correctOrNot)).getDrawable());
        // Ann's row reused for Bob, whose answer is not marked
        assertEquals("Bob", text(answers.getAdapter().getView(1, first, answers), R.id.studentName));
        // Reusing the row must clear the mark, or Bob would show Ann's.
        assertNull(((ImageView) first.findViewById(R.id.correctOrNot)).getDrawable());
        assertEquals("Cy", text(answers.getAdapter().getView(2, null, answers), R.id.studentName));
        View last = answers.getAdapter().getView(3, null, answers);
        assertEquals("Dee", text(last, R.id.studentName));
        assertEquals("40.00", text(last, R.id.answerTime));
        // The student grid holds Ann and Bob from startQandA; Cy and Dee only answered.
        assertEquals(2, ((GridView) screen.findViewById(R.id.studentGrid)).getAdapter().getCount());
        GridView teams = (GridView) screen.findViewById(R.id.teamList);
        assertEquals(1, teams.getAdapter().getCount());
        assertEquals(View.VISIBLE, teams.getVisibility());
        assertEquals("Reds", text(teams.getAdapter().getView(0, null, teams), R.id.teamName));
        // Shown because the local student belongs to a team.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.youAreInTeamContainer).getVisibility());
    }

    @Test
    public void question_typedAnswerReachesCoreAsCommand0_andTheDialogCloses() throws Exception
    {
        int qanda = startQandA(0, 0, 0);
        core.notify(qanda, 44, 0, 0);
        driver.idle();
        // Mode 0 gives a typed answer: the field shows and the button stays disabled until it
        // holds text.
        Activity dialog = next("QuestionFragment");
        assertEquals("4", text(dialog.getWindow().getDecorView(), R.id.roundNumber));
        EditText answer = (EditText) dialog.findViewById(R.id.answerEditText);
        View button = dialog.findViewById(R.id.answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertFalse(button.isEnabled());

        answer.setText("42");
        assertTrue(button.isEnabled());
        button.performClick();
        driver.idle();

        List<Object[]> sent = core.getSent("sendQandACommand");
        assertEquals(1, sent.size());
        // Command 0 carries the typed answer, the round and a non-negative answer time.
        assertEquals(0, sent.get(0)[1]);
        JSONObject json = new JSONObject((String) sent.get(0)[2]);
        assertEquals("42", json.getString("Answer"));
        assertEquals(4, json.getInt("RoundNumber"));
        assertTrue(json.getLong("AnswerTime") >= 0);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void question_thinkingTimeEnds_answerButtonShows_thenAnswerTimeRunsOut_sendsNotAnsweredInTime() throws Exception
    {
        // Mode 1 with 1 s to think and 3 s to answer: the answer button is hidden while the count
        // runs.
        int qanda = startQandA(1, 1, 3);
        core.notify(qanda, 44, 0, 0);
        driver.idle();
        Activity dialog = next("QuestionFragment");
        View button = dialog.findViewById(R.id.answer);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.countIndicator).getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Polls about 3 s for the thinking time to end.
        for (int i = 0; i < 30 && button.getVisibility() != View.VISIBLE; i++)
        {
            driver.idle();
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(dialog.getString(R.string.pressTheButtonToStopTheTimerAndAnswerTheQuestion), text(dialog.getWindow().getDecorView(), R.id.thinkAboutTheAnswer));
        // Nothing sent yet: the answer time is still running.
        assertTrue(core.getSent("sendQandACommand").isEmpty());
        // Polls about 6 s, past the 3 s answer time, for the time-out, which goes out as command
        // 1.
        for (int i = 0; i < 60 && core.getSent("sendQandACommand").isEmpty(); i++)
        {
            driver.idle();
            Thread.sleep(100);
        }
        List<Object[]> sent = core.getSent("sendQandACommand");
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0)[1]);
        assertEquals(4, new JSONObject((String) sent.get(0)[2]).getInt("RoundNumber"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void question_pausedAndResumed_thenStopped_getsNoTimeOutUntilItIsBack() throws Exception
    {
        int qanda = startQandA(1, 0, 5);
        core.notify(qanda, 44, 0, 0);
        driver.idle();
        Activity dialog = next("QuestionFragment");
        // The countdown thread is read through reflection so the test can wait for it to end.
        Field field = QandASession.class.getDeclaredField("mCountDownThread");
        field.setAccessible(true);
        Thread countdown = (Thread) field.get(NativeService.getControlSession().getQuestionAndAnswer());

        // Partly covered and uncovered, then sent to the back while the answer time runs out
        screens.peek().pause().resume();
        screens.peek().pause().stop();
        // Waits up to 20 s for the 5 s answer time to run out while the dialog is stopped.
        countdown.join(20000);
        driver.idle();
        assertFalse(dialog.isFinishing());
        // While stopped the time-out is held back: nothing sent and the dialog stays open.
        assertTrue(core.getSent("sendQandACommand").isEmpty());

        // Back in front, it reports the time-out once and closes
        screens.peek().restart().resume();
        driver.idle();
        assertEquals(1, core.getSent("sendQandACommand").size());
        assertEquals(1, core.getSent("sendQandACommand").get(0)[1]);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void peerReview_rightAndWrong_reachCoreAsCommand2() throws Exception
    {
        int qanda = startQandA(0, 0, 0);
        // Another student; the review notice carries its token as the last argument.
        int cy = core.addListNode(10, AppDriver.tags(13, "Cy"));
        driver.idle();
        for (boolean right : new boolean[] {true, false})
        {
            core.notify(qanda, 54, 0, cy);
            driver.idle();
            Activity dialog = next("PeerReviewDialog");
            assertTrue(text(dialog.getWindow().getDecorView(), R.id.doYouThinkSIsCorrect).contains("Cy"));
            // Right is sent as PeerReview 0 and wrong as 1, asserted in that order below.
            dialog.findViewById(right ? R.id.right : R.id.wrong).performClick();
            // Each review dialog closes itself, and closed brings the Q&A screen back before the
            // next notice.
            closed();
        }
        List<Object[]> sent = core.getSent("sendQandACommand");
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(0)[1]);
        assertEquals(0, new JSONObject((String) sent.get(0)[2]).getInt("PeerReview"));
        assertEquals(1, new JSONObject((String) sent.get(1)[2]).getInt("PeerReview"));
    }

    /**
     * A fixed 480x800 mdpi screen and native graphics give the dialog real sizes for the line
     * counts and the tap's position.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teamChooser_choosingATeam_sendsSelectGroupResponse() throws Exception
    {
        // Team names come as one comma-separated string, giving two entries.
        core.setTaggedString(session, 365, "Falcons,Blues");
        core.notify(session, 65, 0, 0);
        driver.idle();
        Activity dialog = next("TeamChooserFragment");
        Spinner teams = (Spinner) dialog.findViewById(R.id.teams);
        assertEquals(2, teams.getAdapter().getCount());
        // Each name fits on one line, before and after the selection changes.
        assertEquals(1, ((TextView) teams.getSelectedView().findViewById(R.id.name)).getLineCount());
        teams.setSelection(1);
        driver.idle();
        assertEquals(1, ((TextView) teams.getSelectedView().findViewById(R.id.name)).getLineCount());

        // A finger's tap at the button's centre, through the dialog's window
        View choose = dialog.findViewById(R.id.choose);
        View window = dialog.getWindow().getDecorView();
        int[] at = new int[2];
        choose.getLocationInWindow(at);
        // The button must be laid out and lie within the window, or the tap below would miss it.
        assertTrue(choose.isShown() && choose.getWidth() > 0 && choose.getHeight() > 0);
        assertTrue(at[1] + choose.getHeight() <= window.getHeight());
        long now = SystemClock.uptimeMillis();
        // The tap goes to the button's centre in window coordinates through the dialog's dispatch
        // rather than a click, so layout and touch handling are both exercised.
        float x = at[0] + choose.getWidth() / 2f, y = at[1] + choose.getHeight() / 2f;
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        driver.idle();

        List<Object[]> sent = core.getSent("sendSelectGroupResponse");
        assertEquals(1, sent.size());
        assertEquals(session, sent.get(0)[0]);
        // The second entry, selected at index 1, is the one sent.
        assertEquals("Blues", new JSONObject((String) sent.get(0)[1]).getString("GroupName"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void randomPick_toldToThePickedStudent() throws Exception
    {
        // Nothing opens; the pick shows only as a toast.
        core.setTaggedInt(session, 312, 1);
        core.notify(session, 41, 0, 1);
        driver.idle();
        assertEquals(driver.app.getString(R.string.youHaveBeenRandomlySelected), ShadowToast.getTextOfLatestToast());
    }

    /** The tutor sends two files; the file explorer opens from the connected screen. */
    private Activity openFiles() throws Exception
    {
        // Two files of 1 and 3 bytes land in the DropBox folder under filesPath.
        core.sendFile("pear.txt", new byte[] {1});
        core.sendFile("apple.txt", new byte[] {1, 2, 3});
        driver.idle();
        // The connected screen must be in front for its button to be found.
        screens.peek().get().findViewById(R.id.fileTransferButton).performClick();
        return next("FileExplorerFragment");
    }

    private static String fileAt(GridView grid, int position)
    {
        return ((FileExplorerFile) grid.getAdapter().getItem(position)).getName();
    }

    @Test
    public void files_receivedFilesAppear_sortByName_andRenameOnDisk() throws Exception
    {
        Activity screen = openFiles();
        GridView grid = (GridView) screen.findViewById(R.id.resultsGrid);
        assertEquals(2, grid.getAdapter().getCount());

        ListView sort = (ListView) screen.findViewById(R.id.dropdownListView);
        // Under either sort option pear.txt comes first here; after option 1 apple.txt is second.
        sort.performItemClick(null, 0, 0);
        driver.idle();
        assertEquals("pear.txt", fileAt(grid, 0));
        sort.performItemClick(null, 1, 1);
        driver.idle();
        assertEquals("pear.txt", fileAt(grid, 0));
        assertEquals("apple.txt", fileAt(grid, 1));

        // Selects apple.txt at position 1; rename acts on the selection.
        grid.performItemClick(null, 1, 1);
        screen.findViewById(R.id.renameButton).performClick();
        driver.idle();
        Activity dialog = next("RenameFileDialog");
        assertEquals("apple.txt", text(dialog.getWindow().getDecorView(), R.id.filename));
        ((EditText) dialog.findViewById(R.id.newFileName)).setText("banana.txt");
        // Renames the file in the DropBox folder and updates the grid entry at the same position.
        clickBar(dialog, R.string.rename);
        closed();

        File folder = new File(NativeService.filesPath, "DropBox");
        assertTrue(new File(folder, "banana.txt").exists());
        assertFalse(new File(folder, "apple.txt").exists());
        assertEquals("banana.txt", fileAt(grid, 1));
    }

    @Test
    public void files_renameToEmptyName_keepsTheFile() throws Exception
    {
        Activity screen = openFiles();
        GridView grid = (GridView) screen.findViewById(R.id.resultsGrid);
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.renameButton).performClick();
        driver.idle();
        Activity dialog = next("RenameFileDialog");
        // The new-name field is left empty, so rename leaves both files in place.
        clickBar(dialog, R.string.rename);
        closed();

        assertTrue(new File(new File(NativeService.filesPath, "DropBox"), "pear.txt").isFile());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("pear.txt", fileAt(grid, 0));
    }

    @Test
    public void files_deleteConfirmed_removesTheSelectedFile() throws Exception
    {
        Activity screen = openFiles();
        GridView grid = (GridView) screen.findViewById(R.id.resultsGrid);
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.deleteButton).performClick();
        Activity dialog = next("DeleteConfirmDialog");
        // OK answers through an activity result, so it is handed back to the explorer before the
        // dialog is popped.
        clickBar(dialog, R.string.oK);
        driver.returnResult(dialog, screen);
        closed();

        // The first entry, pear.txt, is gone from disk and the grid keeps only apple.txt.
        assertFalse(new File(new File(NativeService.filesPath, "DropBox"), "pear.txt").exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("apple.txt", fileAt(grid, 0));
    }
}
