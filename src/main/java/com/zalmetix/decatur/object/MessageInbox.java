/*
 * Opens a message inbox activity in the core and exposes its messages as Message objects built
 * from tagged fields. The core callback fans item-added notifications out to every registered
 * listener under a lock on the listener list, and on an items-cleared notification dismisses every
 * message still held. getMessageAt turns a position into a core token before getMessage reads the
 * fields; dismiss erases by that token.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageInbox extends CoreInterfaceObject {
	
	public interface MessageInboxListenable {
		public void onMessageCountChanged(int unreadCount, int index);
	}
	
	/**
	 * Guarded by its own monitor in add, remove and the notification loop, so listeners can change
	 * while notifications arrive.
	 */
	private ArrayList<MessageInboxListenable> mMessageListeners = new ArrayList<MessageInboxListenable>();
	
	/**
	 * The first listener is added before the activity exists, so it already receives the earliest
	 * notifications.
	 */
	public MessageInbox(CoreInterfaceable coreInterfaceable, MessageInboxListenable listener) throws CoreMissingException {
		super(coreInterfaceable);
		mMessageListeners.add(listener);
		JSONObject properties = new JSONObject();
		mToken = getCoreMod().createActivity(getUserId(), DecaturConstants.kMessageInbox, properties.toString(), new Notifiable(){
			@Override
			public void onNotification(int notificationCode, int arg2, int arg3,
					int arg4) {
				try {
					// 36: message count changed, 37: all messages closed
					if(notificationCode == DecaturConstants.CN_ACTIVITYITEMADDED) {
						if(mMessageListeners != null) {
							synchronized(mMessageListeners) {
								for(MessageInboxListenable l : mMessageListeners) {
									// arg3 carries the unread count and arg4 the index of the message added.
									l.onMessageCountChanged(arg3, arg4);
								}
							}
						}
					} else if(notificationCode == DecaturConstants.CN_ACTIVITYITEMSCLEARED) {
						// On notification 37, each message is fetched by position and dismissed, last
						// first, so that erasing shifts no position still to come.
						for(int i=getCount() - 1; i>=0; i--) {
							dismiss(getMessageAt(i)); 
						}
					}
				} catch (Exception e) {
					Log.e("MessageInbox", "Exception firing inbox listeners");
					e.printStackTrace();
				}				
			}			
		});		
	}
	
	public void addListener(MessageInboxListenable listener) {
		synchronized(mMessageListeners) {
			mMessageListeners.add(listener);
		}
	}

	@Override
	public void destroy() {
		try {
			getCoreMod().closeActivity(mToken);
		} catch (CoreMissingException e) {
			Log.e(e);
		}
	}

	public void dismiss(Message m) {
		try {
			// A missing core is logged and the message stays.
			getCoreMod().eraseIndexed(mToken, m.getToken());
		} catch (CoreMissingException e) {
			Log.e("MessageInbox", "Error dismissing message - Core Missing");
		}
	}

	public int getCount() {
		int count = 0;
		try {
			// Returns 0 when the core is missing, so callers such as the clear loop simply do
			// nothing.
			count = getCoreMod().getIndexedCount(mToken);
		} catch (CoreMissingException e) {
			Log.e("MessageInbox", "Error getting inbox count - Core Missing");
		}
		return count;
	}

    /**
     * Subclasses can override this to set the sender used when the core has none.
     */
    protected String getDefaultSender() {
        return "";
    }

    public Message getMessage(int token) {
        Message message = new Message(token);
        String sender = getCoreMod().getTaggedStringAt(mToken, token, DecaturConstants.tagSender, getDefaultSender());
        String text = getCoreMod().getTaggedStringAt(mToken, token, DecaturConstants.tagText, "");
        String caption = getCoreMod().getTaggedStringAt(mToken, token, DecaturConstants.tagCaption, "");
        int timeout = getCoreMod().getTaggedIntAt(mToken, token, DecaturConstants.tagTimeout, 0);
        // Priority is read from the icon tag; with no value it defaults to 0, None.
        int priority = getCoreMod().getTaggedIntAt(mToken, token, DecaturConstants.tagIcon, 0);

        message.setSender(sender);
        message.setText(text);
        message.setCaption(caption);
        message.setTimeout(timeout);
        message.setPriority(priority);

        return message;
    }

    public Message getMessageAt(int position) {
        // Positions are indexes into the current ordering; the core maps them to the token every
        // tagged read uses.
        int token = getCoreMod().getIndexForPos(mToken, position);
        return getMessage(token);
    }

    public void removeListener(MessageInboxListenable listener) {
		synchronized(mMessageListeners) {
			mMessageListeners.remove(listener);
		}
	}
}
