/*
 * Wraps the core module's view of the signed-in student: lesson details, reward count, sign-in
 * state and the student's display name. bind() registers a Notifiable with the core under
 * "Student" and keeps the returned token in mToken. Every getter except getName passes that token
 * to the core's tagged lookups, so they read values for that binding. Core notifications are
 * turned into StudentListenable callbacks, and each callback pulls its fresh value through the
 * matching getter. The name is kept in two places, a private SharedPreferences file and the core's
 * tagName value, and getName reads only the preferences copy.
 */
package com.zalmetix.decatur.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.school.student.service.NativeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends CoreInterfaceObject
{
    private static final String NAME          = "name";
    private static final String NAME_PREFS    = "namePrefs";

    /**
     * Synchronized so listeners can be added or removed from any thread while notifications
     * arrive. The copy taken in the notification handler goes through the synchronized list's
     * toArray, so it sees a consistent snapshot.
     */
    private List<StudentListenable> mListeners = Collections.synchronizedList(new ArrayList<StudentListenable>());

    public Student(CoreInterfaceable obj)
    {
        super(obj);
    }

    public void addStudentValueUpdatedListener(StudentListenable listener)
    {
        mListeners.add(listener);
    }

    /**
     * The token returned here is the one the getters, setName and destroy use later. Each
     * notification is logged, then dispatched to listeners on whatever thread the core calls
     * onNotification from.
     */
    public void bind()
    {
        mToken = getCoreMod().bind("Student", new Notifiable()
        {
            @Override
            public void onNotification(int notification, int event, int value, int status)
            {
                Log.logNotification("Student Bind", notification, event, value, status);
                // A copy, so listeners added or removed meanwhile, even by a listener itself, don't
                // break the loops.
                List<StudentListenable> listeners = new ArrayList<StudentListenable>(mListeners);
                // status bits select which of the lesson values has changed
                if (notification == DecaturConstants.CN_LESSONDETAILSUPDATED && OrderedBroadcastFragment.createdListener != null)
                {
                    // Each status bit is tested on its own, so one notification can fire several
                    // callbacks, always in the order teacher, title, room, objectives, outcome.
                    // For example, a status with both the teacher and room bits set calls
                    // onTeacherUpdated and then onRoomUpdated on every listener. Lesson
                    // notifications are ignored entirely while
                    // OrderedBroadcastFragment.createdListener is null.
                    if ((status & DecaturConstants.kLessonTeacher) == DecaturConstants.kLessonTeacher)
                    {
                        for (StudentListenable listener : listeners)
                        {
                            listener.onTeacherUpdated(getTeacher());
                        }
                    }

                    if ((status & DecaturConstants.kLessonTitle) == DecaturConstants.kLessonTitle)
                    {
                        for (StudentListenable listener : listeners)
                        {
                            listener.onClassTitleUpdated(getClassName());
                        }
                    }

                    if ((status & DecaturConstants.kLessonRoom) == DecaturConstants.kLessonRoom)
                    {
                        for (StudentListenable listener : listeners)
                        {
                            listener.onRoomUpdated(getRoom());
                        }
                    }

                    if ((status & DecaturConstants.kLessonObjectives) == DecaturConstants.kLessonObjectives)
                    {
                        for (StudentListenable listener : listeners)
                        {
                            listener.onObjectivesUpdated(getObjectives());
                        }
                    }
                    if ((status & DecaturConstants.kLessonOutcome) == DecaturConstants.kLessonOutcome)
                    {
                        for (StudentListenable listener : listeners)
                        {
                            listener.onOutcomeUpdated(getOutcome());
                        }
                    }
                }
                else if (notification == DecaturConstants.CN_REWARDCHANGED)
                {
                    // Reward notifications ignore the status bits and always send the current
                    // count from getRewards.
                    for (StudentListenable listener : listeners)
                    {
                        listener.onRewardsUpdated(getRewards());
                    }
                }
            }
        });
    }

    @Override
    public void destroy()
    {
        // Unbinding is skipped while the token is -1. A missing core is only logged, so destroy
        // never throws for that case.
        if (mToken != -1)
        {
            try
            {
                getCoreMod().unbind(mToken);
            }
            catch (CoreMissingException e)
            {
                Log.e(e);
            }
        }
    }

    /**
     * Like the other tagged getters below, this returns its default ("" here) and logs when the
     * core is missing, so callers never see a CoreMissingException.
     */
    public String getClassName()
    {
        String className = "";

        try
        {
            className = getCoreMod().getTaggedString(mToken, DecaturConstants.tagLessonTitle, "");
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Class Name - Core Missing");
        }

        return className;
    }

    public String getDeviceName()
    {
        String deviceName = "";
        try
        {
            deviceName = getCoreMod().name(DecaturConstants.kDeviceName);
        }
        catch (CoreMissingException e)
        {
            Log.e("Student", "Error getting device name - Core Missing");
        }
        return deviceName;
    }

    /**
     * The fallback passed to the core is the channel value from getRoom(). It is computed before
     * the lookup even when a lesson room exists, and the result is "" if the core is missing.
     */
    public String getLessonRoom()
    {
        String lesson = "";

        try
        {
            lesson = getCoreMod().getTaggedString(mToken, DecaturConstants.tagLessonRoom, getRoom());
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Lesson - Core Missing");
        }

        return lesson;
    }

    /**
     * Reads only the preferences copy, never the core. The result is "" when NativeService has no
     * instance or no name has been saved.
     */
    public String getName()
    {
        String name = "";

        if (NativeService.getInstance() != null)
        {
            Context ctx = NativeService.getInstance().getApplicationContext();
            SharedPreferences namePrefs = ctx.getSharedPreferences(NAME_PREFS, Context.MODE_PRIVATE);
            name = namePrefs.getString(NAME, "");
        }

        return name;
    }

    public String getObjectives()
    {
        String objective = "";

        try
        {
            objective = getCoreMod().getTaggedString(mToken, DecaturConstants.tagLessonObjectives, "");
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Objectives - Core Missing");
        }

        return objective;
    }

    public String getOutcome()
    {
        String outcome = "";

        try
        {
            outcome = getCoreMod().getTaggedString(mToken, DecaturConstants.tagLessonOutcome, "");
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Outcome - Core Missing");
        }

        return outcome;
    }

    public int getRewards()
    {
        int reward = 0;

        try
        {
            reward = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagRewardCount, 0);
        }
        catch (CoreMissingException e)
        {
            Log.e(e);
        }

        return reward;
    }

    /**
     * Reads the core's channel tag rather than the lesson room tag. This is also the fallback
     * getLessonRoom uses.
     */
    public String getRoom()
    {
        String room = "";

        try
        {
            room = getCoreMod().getTaggedString(mToken, DecaturConstants.tagChannel, "");
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Room - Core Missing");
        }

        return room;
    }

    public String getTeacher()
    {
        String teacher = "";

        try
        {
            teacher = getCoreMod().getTaggedString(mToken, DecaturConstants.tagLessonTeacher, "");
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error getting Teacher - Core Missing");
        }

        return teacher;
    }

    /**
     * Returns false when the core is missing. signIn and signOut therefore treat a missing core as
     * not signed in.
     */
    public boolean isSignedIn()
    {
        boolean signedIn = false;

        try
        {
            signedIn = getCoreMod().getTaggedBool(mToken, DecaturConstants.tagSignedIn, false);
        }
        catch (CoreMissingException e)
        {
            Log.e(e);
        }

        return signedIn;
    }

    public void removeStudentValueUpdatedListener(StudentListenable listener)
    {
        mListeners.remove(listener);
    }

    /**
     * The preferences write uses commit(), so it is stored before the core is updated. Each half
     * runs independently: with no NativeService only the core is set, and with no core only the
     * preferences are set.
     */
    public void setName(String value)
    {
        if (NativeService.getInstance() != null)
        {
            Context ctx = NativeService.getInstance().getApplicationContext();
            SharedPreferences namePrefs = ctx.getSharedPreferences(NAME_PREFS, Context.MODE_PRIVATE);
            namePrefs.edit().putString(NAME, value).commit();
        }

        try
        {
            getCoreMod().setTaggedString(mToken, DecaturConstants.tagName, value);
        }
        catch (CoreMissingException e)
        {
            Log.e("Student","Error setting Name - Core Missing");
        }
    }

    /**
     * Forwards the name and room carried by the auto sign-in request.
     */
    public void signIn(NativeService.AutoSignIn autoSignIn)
    {
        signIn(autoSignIn.studentName, autoSignIn.room);
    }

    public void signIn(String name, String room)
    {
        // Holding the object lock makes the isSignedIn check and the sign-in call one step
        // relative to signIn and signOut on the same Student. Without it, two threads could both
        // see "not signed in" and sign in twice.
        synchronized(this)
        {
            if (!isSignedIn())
            {
                // The core receives a JSON text such as {"Room":"B12","Name":"Sam"}. Nothing is
                // sent when the student is already signed in.
                JSONObject json = new JSONObject();
                try
                {
                    json.put("Room", room);
                    json.put("Name", name);
                }
                catch (JSONException e)
                {
                }

                getCoreMod().signInStudent(json.toString());
            }
        }
    }

    public void signOut()
    {
        synchronized(this)
        {
            // Sign-out is requested only when the core reports the student as signed in, under the
            // same lock as signIn.
            if (isSignedIn())
            {
                getCoreMod().signOutStudent();
            }
        }
    }

    /**
     * Callbacks fired from bind()'s notification handler. Each receives the value just read
     * through the matching getter.
     */
    public interface StudentListenable
    {
        void onTeacherUpdated(String name);
        void onClassTitleUpdated(String title);
        void onRoomUpdated(String room);
        void onRewardsUpdated(int value);
        void onObjectivesUpdated(String value);
        void onOutcomeUpdated(String value);
    }
}
