package com.zalmetix.decatur.object;

/**
 * One member of a chat: its name and the session it talks through.
 */
public class ChatMemberData
{
    private String mName;
    private int mSession;

    public ChatMemberData(String name, int session)
    {
        mName = name;
        mSession = session;
    }

    public String getName()
    {
        return mName;
    }

    public int getSession()
    {
        return mSession;
    }
}
