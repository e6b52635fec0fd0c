package com.zalmetix.decatur.object;

/**
 * One line of a chat: a member's message, a join or leave line, or a system line. Member and text
 * are never null, since the member is used as a map key.
 */
public class ChatElement
{
    private static final int MESSAGE = 0;
    private static final int JOIN    = 1;
    private static final int LEAVE   = 2;
    private static final int SYSTEM  = 3;

    private String mMember;
    private String mText;
    private int mKind = MESSAGE;

    /**
     * A message; local is true for a line this device sent (nothing reads it back).
     */
    public ChatElement(String member, String text, boolean local)
    {
        mMember = member != null ? member : "";
        mText = text != null ? text : "";
    }

    private ChatElement(String member, String text, int kind)
    {
        this(member, text, false);
        mKind = kind;
    }

    public static ChatElement getJoinElement(String member)
    {
        return new ChatElement(member, "", JOIN);
    }

    public static ChatElement getLeaveElement(String member)
    {
        return new ChatElement(member, "", LEAVE);
    }

    public static ChatElement getChatStartedAtElement(String text)
    {
        return new ChatElement("", text, SYSTEM);
    }

    public String getMember()
    {
        return mMember;
    }

    public String getText()
    {
        return mText;
    }

    public boolean isJoinMessage()
    {
        return mKind == JOIN;
    }

    public boolean isLeaveMessage()
    {
        return mKind == LEAVE;
    }

    /**
     * Join, leave and started-at lines are all system lines.
     */
    public boolean isSystemMessage()
    {
        return mKind != MESSAGE;
    }
}
