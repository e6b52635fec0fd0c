// Stand-in for the maker's add-on verification library (not to be had): its web service helper.
package com.zalmetix.appverify;

public class WebServiceUtils
{
	public interface ResponseListener extends com.zalmetix.appverify.ResponseListener
	{
	}
}
