/*
 * Represents a chat held by the core module, identified by the token returned from acceptChat or
 * createChat. Core notifications arrive through mChatNotifiable and become history entries, member
 * changes or a disconnect. Each history entry is passed to this chat's listeners and to the static
 * global listeners, and the unread counter grows unless the chat is marked as being read. Members
 * are keyed by session, including the local user held in mYou. ChatContainer keeps the
 * session-to-chat map, updated here when a chat is joined and, with MANAGER set, when members join
 * or leave; disconnect removes the chat from the container, notifies listeners and closes the
 * token through destroy.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat extends CoreInterfaceObject {

    /**
     * When true, this side also updates ChatContainer for other members' sessions and ends the
     * chat once one member or fewer remains.
     */
    public static boolean MANAGER = false;

    /**
     * Shared by every chat; most iterations over it here hold its lock, as a synchronized list
     * requires.
     */
    private static List<GlobalChatListenable> sGlobalChatListeners = Collections.synchronizedList(new ArrayList<GlobalChatListenable>());

    private int mUnreadMessages = 0;
    protected Notifiable mChatNotifiable = new Notifiable() {
        @Override
        public void onNotification(int notification, int error, int context, int extra) {
            Log.logNotification("ChatNotification", notification, error, context, extra);
            try {
                // 1: new messages, 2: member joined, 3: member left, 4: chat closed
                if (notification == DecaturConstants.CN_CHAT) {
                    for (ChatElement element : getUnreadChatMessages()) {
                        addChatElement(element);
                    }
                } else if (notification == DecaturConstants.CN_CHATMEMBERJOINED) {
                    // For join and leave notifications, extra carries the member's session, whose
                    // data is then read back from the core.
                    addMember(getChatMember(extra));
                } else if (notification == DecaturConstants.CN_CHATMEMBERLEFT) {
                    removeMember(getChatMember(extra));
                } else if (notification == DecaturConstants.CN_CHATCLOSE) {
                    disconnect();
                }
            } catch (CoreMissingException e) {
                // A missing core is logged rather than thrown out of the notification callback.
                Log.e("ChatNotification", "Core missing", e);
            }
        }
    };
    /**
     * getHistory returns this list itself, not a copy.
     */
    private ArrayList<ChatElement> mHistory = new ArrayList<>();
    /**
     * Keyed by session; the local user sits under its own session, or -1 for a chat created with a
     * topic.
     */
    private Map<Integer, ChatMemberData> mMembers = new ConcurrentHashMap<>();
    private final List<ChatListenable> mListeners = Collections.synchronizedList(new ArrayList<ChatListenable>());
    /**
     * While true, incoming elements do not raise the unread count.
     */
    private boolean mBeingRead = false;


    private ChatMemberData mYou;

    /**
     * Joins an existing chat: session and guid go to acceptChat as JSON, and the returned token
     * identifies the chat in every later core call. Global listeners are told before the local
     * member is added, and the local session is then registered in ChatContainer.
     */
    protected Chat(CoreInterfaceable core, int session, int guid) throws CoreMissingException {
        super(core);
        JSONObject data = new JSONObject();
        try {
            data.put("Session", session);
            data.put("ChatID", guid);
        } catch (JSONException e) {
        }
        mToken = getCoreMod().acceptChat(getUserId(), data.toString(), mChatNotifiable);

        synchronized (sGlobalChatListeners) {
            for (GlobalChatListenable listenable : sGlobalChatListeners) {
                listenable.onChatStarted(this);
            }
        }

        mYou = new ChatMemberData(getDeviceName(), session);
        mMembers.put(mYou.getSession(), mYou);

        ChatContainer.setSessionInChat(this, session);
    }

    /**
     * Starts a new chat on a topic; the local member uses session -1, and this constructor
     * registers nothing in ChatContainer.
     */
    public Chat(CoreInterfaceable core, String topic) throws CoreMissingException {
        super(core);

        JSONObject data = new JSONObject();
        try {
            data.put("ChatTopic", topic);
        } catch (JSONException e) {
        }
        mToken = getCoreMod().createChat(getUserId(), data.toString(), mChatNotifiable);

        for (GlobalChatListenable listenable : sGlobalChatListeners) {
            listenable.onChatStarted(this);
        }

        mYou = new ChatMemberData(getDeviceName(), -1);
        mMembers.put(mYou.getSession(), mYou);
    }

    public static void addGlobalListener(GlobalChatListenable listener) {
        sGlobalChatListeners.add(listener);
    }


    private void addMember(ChatMemberData data) {
        // The join element goes into history before the member is stored, so listeners see it
        // ahead of onChatMemberAdded; a repeated session replaces the earlier entry.
        addChatElement(ChatElement.getJoinElement(data.getName()));

        if (MANAGER) {
            ChatContainer.setSessionInChat(this, data.getSession());
        }

        mMembers.put(data.getSession(), data);
        synchronized (mListeners) {
            for (ChatListenable listenable : mListeners) {
                listenable.onChatMemberAdded(this, data);
            }
        }
    }

    private ChatMemberData getChatMember(int session) {
        return (ChatMemberData) getCoreMod().getChatNotificationData(mToken, session, ChatMemberData.class);
    }

    /**
     * Falls back from the user name to the device name, then to the literal "Android", each time
     * the previous one is empty.
     */
    private String getDeviceName() {
        String name = getCoreMod().name(DecaturConstants.kUserName);
        if (name.equals("")) {
            name = getCoreMod().name(DecaturConstants.kDeviceName);
        }

        if (name.equals("")) {
            name = "Android";
        }

        return name;
    }

    private ChatElement[] getUnreadChatMessages() {
        return (ChatElement[]) getCoreMod().receiveChat(mToken, -1, ChatElement.class);
    }

    public static void removeGlobalListener(GlobalChatListenable listener) {
        sGlobalChatListeners.remove(listener);
    }

    /**
     * Order: history, chat listeners, unread count, then global listeners, so global listeners see
     * the updated count. For example, three messages arriving while the chat is not being read
     * take the count from 0 to 3.
     */
    public void addChatElement(ChatElement element) {
        mHistory.add(element);
        synchronized (mListeners) {
            for (ChatListenable listenable : mListeners) {
                listenable.addChatElement(this, element);
            }
        }

        if (!mBeingRead) {
            mUnreadMessages += 1;
        }

        synchronized (sGlobalChatListeners) {
            for (GlobalChatListenable listenable : sGlobalChatListeners) {
                listenable.onChatMessage(this, element);
            }
        }
    }

    public void addListener(ChatListenable listener) {
        synchronized (mListeners) {
            // Adding the same listener twice has no effect.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public boolean containsMember(int session) {
        return mMembers.containsKey(session);
    }

    /**
     * Notifies global listeners, then closes the token unless it is -1. It does not touch
     * ChatContainer; disconnect removes the chat there before calling this.
     */
    @Override
    public void destroy() {
        try {
            synchronized (sGlobalChatListeners) {
                for (GlobalChatListenable listenable : sGlobalChatListeners) {
                    listenable.onChatFinished(this);
                }
            }

            if (mToken != -1) {
                getCoreMod().closeChat(mToken);
            }
        } catch (CoreMissingException e) {
            Log.e(e);
        }
    }

    public void disconnect() {
        ChatContainer.removeChat(this);

        synchronized (mListeners) {
            for (ChatListenable listenable : mListeners) {
                listenable.onDisconnected(this);
            }
        }

        destroy();
    }

    /**
     * Sessions not in the member map are ignored; for a member, the core is told first, then
     * removeMember records the leave and may disconnect.
     */
    public void ejectSession(int session) {
        if (mMembers.containsKey(session)) {
            getCoreMod().ejectFromChat(mToken, session);
            removeMember(mMembers.get(session));
        }
    }

    public void ejectSessions(List<Integer> sessions) {
        for (int session : sessions) {
            if (mMembers.containsKey(session)) {
                getCoreMod().ejectFromChat(mToken, session);
                removeMember(mMembers.get(session));
            }
        }
    }

    public ArrayList<ChatElement> getHistory() {
        return mHistory;
    }

    public Set<Integer> getMembers() {
        // A live key-set view of the member map, so later joins and leaves show through it.
        return mMembers.keySet();
    }

    public int getUnreadMessages() {
        return mUnreadMessages;
    }

    public void inviteSession(int session) {
        getCoreMod().inviteToChat(mToken, session);
    }

    public void removeListener(ChatListenable listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Records the leave element, updates the container if MANAGER, removes the member, then
     * notifies listeners. With MANAGER set, members {you, 5} losing 5 leaves one entry, so the
     * chat disconnects.
     */
    protected void removeMember(ChatMemberData data) {
        addChatElement(ChatElement.getLeaveElement(data.getName()));

        if (MANAGER) {
            ChatContainer.setSessionNotInChat(data.getSession());
        }

        mMembers.remove(data.getSession());
        synchronized (mListeners) {
            for (ChatListenable listenable : mListeners) {
                listenable.onChatMemberRemoved(this, data);
            }
        }

        if (MANAGER && mMembers.size() <= 1) {
            disconnect();
        }
    }

    /**
     * The message goes to the core first, then into local history under the local member's name,
     * and it counts as unread unless the chat is being read.
     */
    public void sendMessage(String message) {
        getCoreMod().sendChat(mToken, message);
        addChatElement(new ChatElement(mYou.getName(), message, true));
    }

    /**
     * Turning reading on resets the unread count to 0; turning it off keeps the count. Global
     * listeners are told either way.
     */
    public void setBeingRead(boolean is_being_read) {
        mBeingRead = is_being_read;
        if (mBeingRead) {
            mUnreadMessages = 0;
        }

        for (GlobalChatListenable listenable : sGlobalChatListeners) {
            listenable.onChatBeingRead(this, is_being_read);
        }
    }

    /**
     * Base callbacks with empty bodies, so a listener overrides only the events it needs.
     */
    public static class ChatListenable {
        public void addChatElement(Chat chat, ChatElement element) {

        }

        public void onChatMemberAdded(Chat chat, ChatMemberData member) {

        }

        public void onChatMemberRemoved(Chat chat, ChatMemberData member) {

        }

        public void onDisconnected(Chat chat) {

        }
    }

    public static class GlobalChatListenable {
        public void onChatBeingRead(Chat chat, boolean is_reading) {

        }

        public void onChatFinished(Chat chat) {

        }

        public void onChatMessage(Chat chat, ChatElement element) {

        }

        public void onChatStarted(Chat chat) {

        }
    }
}
