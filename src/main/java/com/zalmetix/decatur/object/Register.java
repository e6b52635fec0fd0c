package com.zalmetix.decatur.object;

import com.zalmetix.decatur.DecaturConstants;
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
        mFields = getCoreMod().getTaggedInt(mToken, DecaturConstants.tagFlags, 0);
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
        return mFields == DecaturConstants.kStudentRegisterUsername;
    }

    public boolean useForename()
    {
        return wants(DecaturConstants.kStudentRegisterForename);
    }

    public boolean useSurname()
    {
        return wants(DecaturConstants.kStudentRegisterSurname);
    }

    public boolean useClass()
    {
        return wants(DecaturConstants.kStudentRegisterClassname);
    }

    public boolean useStudentId()
    {
        return wants(DecaturConstants.kStudentRegisterStudentID);
    }

    public String getCustomOne()
    {
        return getShown(DecaturConstants.kStudentRegisterCustomField1, DecaturConstants.tagRegisterCustomField1);
    }

    public String getCustomTwo()
    {
        return getShown(DecaturConstants.kStudentRegisterCustomField2, DecaturConstants.tagRegisterCustomField2);
    }

    public String getTeacher()
    {
        return getShown(DecaturConstants.kStudentRegisterTeacher, DecaturConstants.tagLessonTeacher);
    }

    public String getLesson()
    {
        return getShown(DecaturConstants.kStudentRegisterLesson, DecaturConstants.tagLessonTitle);
    }

    public String getRoom()
    {
        return getShown(DecaturConstants.kStudentRegisterRoom, DecaturConstants.tagLessonRoom);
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

            getCoreMod().respondToSurvey(mToken, DecaturConstants.kStudentRegister, answers.toString());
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
