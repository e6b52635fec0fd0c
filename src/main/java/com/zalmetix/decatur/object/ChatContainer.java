/*
 * Static registry of chats: mChats maps each chat token to its Chat, and mSessions maps a session
 * to the chat it belongs to. The createChat overloads build Chat objects and register them by
 * token while holding the mChats lock, which removeChat also takes. Chat itself updates mSessions
 * as members join or leave.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.exceptions.CoreMissingException;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ChatContainer {
    private static ConcurrentHashMap<Integer, Chat> mChats = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<Integer, Chat> mSessions = new ConcurrentHashMap<>();

    /**
     * Joins an existing chat; the session is mapped to it both here and inside the Chat
     * constructor.
     */
    public static Chat createChat(CoreInterfaceable core, int session, int guid) throws CoreMissingException {
        synchronized (mChats) {
            Chat chat = new Chat(core, session, guid);
            mChats.put(chat.getToken(), chat);
            setSessionInChat(chat, session);

            return chat;
        }
    }

    /**
     * Reuses the chat the session already belongs to; otherwise creates a topic chat and invites
     * the session, which this method does not add to mSessions.
     */
    public static Chat createChat(CoreInterfaceable core, String topic, int session) throws CoreMissingException {
        synchronized (mChats) {
            Chat chat;
            chat = mSessions.get(session);
            if (chat == null) {
                chat = new Chat(core, topic);
                chat.inviteSession(session);

                mChats.put(chat.getToken(), chat);
            }
            return chat;
        }
    }

    /**
     * Invites only sessions not already in a chat; for sessions [3, 4] with 4 already mapped, only
     * 3 is invited.
     */
    public static Chat createChat(CoreInterfaceable core, String topic, ArrayList<Integer> sessions) throws CoreMissingException {
        synchronized (mChats) {
            Chat chat = new Chat(core, topic);
            for (int session : sessions) {
                if (getChatForSession(session) == null) {
                    chat.inviteSession(session);
                }
            }

            mChats.put(chat.getToken(), chat);
            return chat;
        }
    }

    public static Chat getChatForSession(int session) {
        return mSessions.get(session);
    }

    public static Chat getChatFromToken(int guid) {
        return mChats.get(guid);
    }

    /**
     * Collects the matching sessions first and removes them after the scan; chats are compared by
     * identity, then the token entry is dropped.
     */
    public static void removeChat(Chat chat) {
        synchronized (mChats) {
            ArrayList<Integer> pending = new ArrayList<>();
            for (Integer session : mSessions.keySet()) {
                if (mSessions.get(session) == chat) {
                    pending.add(session);
                }
            }

            for (int session : pending) {
                mSessions.remove(session);
            }

            mChats.remove(chat.getToken());
        }
    }

    /**
     * Overwrites any previous mapping, so a session maps to one chat at a time.
     */
    public static void setSessionInChat(Chat chat, int session) {
        mSessions.put(session, chat);
    }

    public static void setSessionNotInChat(int session) {
        mSessions.remove(session);
    }
}
