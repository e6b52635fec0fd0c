package com.zalmetix.decatur.object;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tutor's registration form. Tag 47 holds the requested fields as kStudentRegister* bits
 * (forename 1, surname 2, class 4, student ID 8, custom 16 and 32, teacher 64, lesson 128, room
 * 256, username 512). Custom prompts are in tags 232 and 233; teacher, lesson and room in tags
 * 238, 236 and 237. The answer goes back through respondToSurvey with kind 1.
 */
public class Register extends CoreInterfaceObject
{
    private int mFields;

    public Register(CoreInterfaceObject parent, int token)
    {
        super(parent);
        mToken = token;
        mFields = getCoreMod().getTaggedInt(mToken, 47, 0);
    }

    @Override
    public void destroy()
    {

    }

    private boolean wants(int field)
    {
        return (mFields & field) == field;
    }

    /**
     * Null when the field is not requested.
     */
    private String getShown(int field, int tag)
    {
        return wants(field) ? getCoreMod().getTaggedString(mToken, tag, "") : null;
    }

    /**
     * Only the logged-in name is asked for, so the form needs no answers.
     */
    public boolean isJustGetLoggedInName()
    {
        return mFields == 512;
    }

    public boolean useForename()
    {
        return wants(1);
    }

    public boolean useSurname()
    {
        return wants(2);
    }

    public boolean useClass()
    {
        return wants(4);
    }

    public boolean useStudentId()
    {
        return wants(8);
    }

    public String getCustomOne()
    {
        return getShown(16, 232);
    }

    public String getCustomTwo()
    {
        return getShown(32, 233);
    }

    public String getTeacher()
    {
        return getShown(64, 238);
    }

    public String getLesson()
    {
        return getShown(128, 236);
    }

    public String getRoom()
    {
        return getShown(256, 237);
    }

    /**
     * Null answers are hidden fields and are left out of the reply.
     */
    public void setAnswers(String forename, String surname, String className, String studentId, String customOne, String customTwo)
    {
        try
        {
            JSONObject answers = new JSONObject();
            answers.put("Forename", forename);
            answers.put("Surname", surname);
            answers.put("Classname", className);
            answers.put("StudentID", studentId);
            answers.put("CustomField1", customOne);
            answers.put("CustomField2", customTwo);

            getCoreMod().respondToSurvey(mToken, 1, answers.toString());
        }
        catch (JSONException e)
        {
            Log.e(e);
        }
        catch (CoreMissingException e)
        {
            Log.e("Register", "Unable to post registration - Core Missing");
        }
    }
}
