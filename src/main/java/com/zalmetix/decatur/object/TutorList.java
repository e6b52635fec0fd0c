/*
 * Creates a core-side list of kind kControls for the current user and keeps the returned token as
 * this list's handle, passing the inherited default notifiable.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;

public class TutorList extends CoreList
{
	public TutorList(CoreInterfaceable core) throws CoreMissingException
	{
		super(core);
		mToken = getCoreMod().createList(getUserId(), DecaturConstants.kControls, "", mDefaultNotifiable);
	}

}
