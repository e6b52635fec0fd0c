/*
 * Base for objects backed by a core activity; a subclass calls createContainer with an intent id
 * and its callback to obtain the token, and destroy closes that activity.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

public class IntentContainer extends CoreInterfaceObject {

	protected IntentContainer(CoreInterfaceable coreInterfaceable) {
		super(coreInterfaceable);
	}
	
	protected void createContainer(int intentId, Notifiable onNotify) throws CoreMissingException {
		mToken = getCoreMod().createActivity(getUserId(), intentId, "", onNotify);		
	}

	@Override
	public void destroy() {
		// A token of -1 is treated as having no activity to close; a failed close is logged only.
		if (mToken != -1) {
			try {
				getCoreMod().closeActivity(mToken);
			} catch (CoreMissingException e) {
				Log.e(e);
			} 
		}
	}
}
