// Stand-in for the maker's add-on verification library (not to be had): its web service answer callback.
package com.zalmetix.appverify;

public interface ResponseListener
{
	void onResponse(String response);
}
