/*
 * Handles an inline reply typed into a notification by reading the "reply_text" remote input and
 * sending it to the chat of the current control session. Whenever the message is not sent,
 * notifications are refreshed instead.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.school.student.overlay.Notifications;
import com.zalmetix.school.student.service.NativeService;

public class ChatReplyReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(android.content.Context context, android.content.Intent intent)
	{
		// Stays false on every failure path: no remote input, no control session, no chat, no
		// reply text, or a CoreMissingException while sending.
		boolean messageSent = false;
		Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
		if (remoteInput != null)
		{
			CharSequence reply = remoteInput.getCharSequence("reply_text");
			ControlSession controlSession = NativeService.getControlSession();
			if (controlSession != null)
			{
				Chat chat = ChatContainer.getChatForSession(controlSession.getToken());
				if (chat != null && reply != null)
				{
					try
					{
						chat.sendMessage(reply.toString());
						// Set only after sendMessage returns normally, so an exception leaves it
						// false and triggers the refresh below.
						messageSent = true;
					}
					catch (CoreMissingException e)
					{
						Log.e(e);
					}
				}
			}
		}

		if (!messageSent)
		{
			Notifications.refreshNotifications(context);
		}
	}
}
