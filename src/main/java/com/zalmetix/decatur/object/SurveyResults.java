/*
 * Builds survey results from the JSON the core stores under tagSurveyResult for the given token.
 * The JSON holds a type, a question, a participant count and a "responses" array. Each response
 * becomes one SurveyResult sharing the same participant total. If parsing fails, the stack trace
 * is printed and mResults stays null unless the failure came after the list was created.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.DecaturConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyResults extends CoreInterfaceObject
{
	public static final int QUESTION_MULTIPLE_ANSWERS = 0;
	public static final int QUESTION_YESNO_ANSWERS = 1;

	private String mQuestion;
	private int mType;
	public ArrayList<SurveyResult> mResults;
	
	public SurveyResults(CoreInterfaceObject obj, int token)
	{
		super(obj);
		
		mToken = token;
		JSONObject json = null;
		String  surveyJson = getCoreMod().getTaggedString(mToken, DecaturConstants.tagSurveyResult, "");
		int answerType;
		String question = "";
		
		try
		{
			json = new JSONObject(surveyJson);
			answerType = json.getInt("type");
			
			switch(answerType)
			{
				case 0:
					mType = SurveyResults.QUESTION_MULTIPLE_ANSWERS;
					break;
				case 1:
					mType = SurveyResults.QUESTION_YESNO_ANSWERS;
					break;
				default:
					mType = answerType;
					break;
			}
			
			question = json.getString("question");
			
			mQuestion = question;
			// Both keys must be present; otherwise parsing stops here and mResults is never
			// created.
			JSONArray responses = json.getJSONArray("responses");
			int participants = json.getInt("participants");
			mResults = new ArrayList<SurveyResult>();
			
			for (int i = 0; i < responses.length(); i++)
			{
				JSONObject current = responses.getJSONObject(i);
				
				// each response holds a single answer name mapped to its count
				String next = current.names().getString(0);
				
				// Reads that single key's count. For example, {"Yes":3} with 12 participants
				// becomes a SurveyResult named "Yes" with count 3, which is 25%.
				int count = current.getInt(next);
				
				SurveyResult result = new SurveyResult(next, count, participants);
				mResults.add(result);
			}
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
	
	public String getQuestion()
	{
		return mQuestion;
	}
	
	/**
	 * Returns the live list rather than a copy, and null if parsing failed before the list was
	 * created.
	 */
	public ArrayList<SurveyResult> getResults()
	{
		return mResults;
	}
	
	public int getType()
	{
		return mType;
	}	
}
