/*
 * Ends the chat tied to the current control session: it looks up the chat by the session's token,
 * removes that session from the chat, then disconnects the chat.
 */
package com.zalmetix.school.student.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.school.student.service.NativeService;

public class ChatExitReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Does nothing when there is no active control session or it has no chat.
		ControlSession controlSession = NativeService.getControlSession();
		Chat chat = controlSession == null ? null : ChatContainer.getChatForSession(controlSession.getToken());
		if (chat != null)
		{
			try
			{
				// Ejecting comes before disconnecting, so if ejectSession throws
				// CoreMissingException, disconnect is never reached and the error is only logged.
				chat.ejectSession(controlSession.getToken());
				chat.disconnect();
			}
			catch (CoreMissingException e)
			{
				Log.e(e);
			}
		}
	}
}
