/*
 * Wraps a core-side object identified by an integer token. It reads the object's name through the
 * core's tagged-string lookup and asks the core to reject a session for it. getTaggedString turns
 * a null result or any thrown exception into an empty string, so getName never returns null.
 * getName also records the name it reads in a static field that every instance shares.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tutor extends CoreInterfaceObject
{

	/**
	 * Static, so every Tutor shares it; it holds the name from the latest getName call and starts
	 * empty.
	 */
	public static String lastKnownName = "";

	public Tutor(CoreInterfaceable core, int token)
	{
		super(core);

		this.mToken = token;
	}

	@Override
	public void destroy()
	{

	}

	private String getTaggedString(int tag)
	{
		String tagData;
		try
		{
			// An empty default is passed, and a null result or an exception below is also mapped
			// to an empty string.
			tagData = getCoreMod().getTaggedString(mToken, tag, "");
			if (tagData == null)
			{
				tagData = "";
			}

		} catch (Exception e)
		{
			Log.e("StudentControl", "Exception when getting String: " + tag + ", " + Log.getStackTrace(e));
			tagData = "";
		}

		return tagData;
	}

	public String getName()
	{
		lastKnownName = getTaggedString(DecaturConstants.tagName);

		return this.getTaggedString(DecaturConstants.tagName);
	}

	@Override
	public int getToken()
	{
		return mToken;
	}

	public void rejectSession() throws CoreMissingException
	{
		JSONObject options = new JSONObject();

		try
		{
			// The options carry this tutor's token under "Node"; if building the JSON throws, the
			// error is only logged and the reject call is skipped.
			options.put("Node", mToken);
			getCoreMod().rejectSession(getUserId(), 1, options.toString());
		} catch (JSONException e)
		{
			Log.e("StudentControl", "Exception rejecting");
		}

	}

}
