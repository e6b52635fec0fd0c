/*
 * Holds one answer's vote count out of the total participants and converts it to a percentage and
 * to pie-slice degrees. The color is 0 until setColor is called.
 */
package com.zalmetix.decatur.object;

public class SurveyResult
{
	private String mResultString;
	private int mCount;
	private int mColor;
	private int mTotalParticipants;
	
	public SurveyResult(String resultString, int count, int totalParticipants)
	{
		mResultString = resultString;
		mCount = count;
		mTotalParticipants = totalParticipants;
	}
	
	public int getColor()
	{
		return mColor;
	}
	
	public int getCount()
	{
		return mCount;
	}
	
	public String getName()
	{
		return mResultString;
	}
	
	public float getPercentage()
	{
		float percentage = 0;
		
		// A zero total or zero count gives 0, which avoids dividing by zero. For example, 3 of 12
		// gives 25.0.
		if (mTotalParticipants != 0 && mCount != 0)
		{
			percentage = (((float) mCount / mTotalParticipants) * 100);
		}
		
		return percentage;
	}
	
	public float getDegrees()
	{
		float degrees = 0f;
		
		if (getPercentage() != 0)
		{
			// Each percent is 3.6 degrees, so 25% gives 90 degrees and 100% gives a full 360.
			degrees = 3.6f * getPercentage();
		}
		
		return degrees;
	}
	
	public void setColor(int color)
	{
		mColor = color;
	}
	
	public void setCount(int count)
	{
		mCount = count;
	}
	
	public void setTotalParticipants(int participants)
	{
		mTotalParticipants = participants;
	}
}
