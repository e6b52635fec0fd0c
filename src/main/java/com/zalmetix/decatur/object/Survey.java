/*
 * Builds a student-facing survey from the JSON the core stores under tagSurvey for the given
 * token: a question, an answer type and a list of answer texts. setAnswer posts the chosen index
 * back to the core as a small JSON object. If the JSON does not parse, the stack trace is printed
 * and the fields set so far are kept, so getAnswers and getQuestion can return null.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Survey extends CoreInterfaceObject
{
	public static final int QUESTION_MULTIPLE_ANSWERS = 0;
	public static final int QUESTION_YES_NO_ANSWERS = 1;
	
	private String[] mAnswers;
	private String mQuestion;
	private int mType;
	
	public Survey(CoreInterfaceObject obj, int token)
	{
		super(obj);
		
		mToken = token;
		
		JSONObject  
				 json	= null;
		String   surveyJson		= getCoreMod().getTaggedString(mToken, DecaturConstants.tagSurvey, "");
		int		 answerType;
		String   question		= "";
		String[] answers 		= null;
		
		try
		{
			json = new JSONObject(surveyJson);
			
			// Types 0 and 1 map to the two named constants, and any other number is kept as is.
			answerType = json.getInt("answertype");
			switch (answerType)
			{
				case 0:
					mType = Survey.QUESTION_MULTIPLE_ANSWERS;
					break;
				case 1:
					mType = Survey.QUESTION_YES_NO_ANSWERS;
					break;
				default:
					mType = answerType;
					break;
			}
				
			question = json.getString("question");
			mQuestion = question;
			JSONArray possibleAnswers = json.getJSONArray("answers");
			List<String> possLst = new ArrayList<String>();
			// Null or empty answer strings are dropped, which shifts later positions. For example,
			// ["A","","B"] becomes ["A","B"], so "B" has index 1 here but position 2 in the source
			// array.
			for (int i = 0; i < possibleAnswers.length(); i++)
			{
				if (possibleAnswers.getString(i) != null && !possibleAnswers.getString(i).isEmpty())
				{
					possLst.add(possibleAnswers.getString(i));
				}
			}
			
			answers = possLst.toArray(new String[possLst.size()]);
			
			mAnswers = answers;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void destroy()
	{
		
	}

	public String[] getAnswers()
	{
		return mAnswers;
	}
	
	public String getQuestion()
	{
		return mQuestion;
	}
	
	public int getType()
	{
		return mType;
	}
	
	/**
	 * Sends {"result": answerIndex} to the core for this survey's token without checking the index
	 * against getAnswers().
	 */
	public void setAnswer(int answerIndex)
	{
		try
		{
			JSONObject result = new JSONObject();
			result.put("result", answerIndex);
			
			getCoreMod().respondToSurvey(mToken, DecaturConstants.kStudentSurvey, result.toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
        catch (CoreMissingException e)
        {
            Log.e("Survey", "Unabled to post response - Core Missing");
        }

	}
}
