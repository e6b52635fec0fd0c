/*
 * A message inbox whose default sender is the tutor's name from NativeService. Any failure, such
 * as no service instance or no tutor, yields "".
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.school.student.service.NativeService;

public class StudentInbox extends MessageInbox
{
    public StudentInbox(CoreInterfaceable obj, MessageInboxListenable listener) throws CoreMissingException
    {
        super(obj, listener);
    }

    @Override
    protected String getDefaultSender()
    {
        String sender = "";

        try
        {
            sender = NativeService.getInstance().getTutor().getName();
        }
        catch (Exception e)
        {

        }
        return sender;
    }
}
