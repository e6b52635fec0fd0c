/*
 * Registers an HCI device of the mouse type against the activity's current core view and session
 * token and adds no behaviour of its own; the constructor throws if the core view is missing.
 */
package com.zalmetix.library.clientviewer.activity.keyboard;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.exceptions.CoreViewMissingException;
import com.zalmetix.decatur.object.HciDevice;
import com.zalmetix.library.clientviewer.activity.AbstractSurfaceViewActivity;

public class ModifierKeyDevice extends HciDevice
{
    public ModifierKeyDevice(AbstractSurfaceViewActivity activity) throws CoreMissingException, CoreViewMissingException
    {
        super(activity.getCoreView(), activity.getCoreView().getToken(), HciDevice.HCI_DEVICE_MOUSE, activity.getSessionToken());
    }
    
}
