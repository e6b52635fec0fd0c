package com.zalmetix.decatur;

/**
 * The core engine as the model objects see it. Everything in the core is a token: the user, bound
 * objects, lists and their nodes, sessions, chats, activities, views and input devices. Each token
 * carries tagged values, and some hold indexed items. -1 is an invalid token. Notifications for a
 * token reach the Notifiable given when it was created, accepted or bound.
 */
public interface CoreMod
{
    // Tagged values; a getter returns def when the tag is absent

    public String getTaggedString(int token, int tag, String def);

    public void setTaggedString(int token, int tag, String value);

    public int getTaggedInt(int token, int tag, int def);

    public void setTaggedInt(int token, int tag, int value);

    public boolean getTaggedBool(int token, int tag, boolean def);

    public void setTaggedBool(int token, int tag, boolean value);

    // Items held by a token (inbox, drop box, URL activity), by index

    public int getIndexedCount(int token);

    /**
     * Maps a display position to an item index, in the token's sort order.
     */
    public int getIndexForPos(int token, int position);

    public String getTaggedStringAt(int token, int index, int tag, String def);

    public int getTaggedIntAt(int token, int index, int tag, int def);

    public long getTaggedLongAt(int token, int index, int tag, long def);

    public void setTaggedStringAt(int token, int index, int tag, String value);

    public void eraseIndexed(int token, int index);

    // Lists of node tokens

    public int createList(int user, int type, String params, Notifiable notifiable);

    public int getListSize(int list, int flags);

    public int getListedNode(int list, int index);

    public void closeList(int list);

    // Named bindings ("Student", "Device", "DropBox")

    public int bind(String name, Notifiable notifiable);

    public void unbind(int token);

    // Configuration, by section and key

    public int getConfigInt(String section, String key, int def);

    public void setConfigInt(String section, String key, int value);

    public String getConfigString(String section, String key, String def);

    public void setConfigString(String section, String key, String value);

    public boolean getConfigBool(String section, String key, boolean def);

    public void setConfigBool(String section, String key, boolean value);

    // The student

    public void signInStudent(String json);

    public void signOutStudent();

    /**
     * 0: the user's name, 1: the device's name.
     */
    public String name(int kind);

    // Sessions with tutors

    public int acceptSession(int user, int kind, String json, Notifiable notifiable);

    public void rejectSession(int user, int kind, String json);

    public int getSessionStatus(int session);

    public void closeSession(int session);

    public void disconnectSession(int session);

    public void message(int session, String json);

    public void invokeAction(int token, String json);

    public void requestToChat(int session);

    public void sendSelectGroupResponse(int session, String json);

    // Activities: 0 message inbox, 1 load URL

    public int createActivity(int user, int kind, String json, Notifiable notifiable);

    public void closeActivity(int token);

    // Chats

    public int acceptChat(int user, String json, Notifiable notifiable);

    public int createChat(int user, String json, Notifiable notifiable);

    /**
     * Returns the unread elements as an array of elementClass.
     */
    public Object receiveChat(int chat, int count, Class<?> elementClass);

    /**
     * Returns the member behind session as an instance of dataClass.
     */
    public Object getChatNotificationData(int chat, int session, Class<?> dataClass);

    public void sendChat(int chat, String text);

    public void inviteToChat(int chat, int session);

    public void ejectFromChat(int chat, int session);

    public void closeChat(int chat);

    // Surveys, registers and Q&A

    public void respondToSurvey(int token, int kind, String json);

    public int acceptQandA(int user, String json, Notifiable notifiable);

    public void closeQandA(int qanda);

    public void sendQandACommand(int qanda, int command, String json);

    // Views of a remote screen

    public int acceptView(int user, String json, Notifiable notifiable);

    public int createView(int user, String json, Notifiable notifiable);

    public void attachView(int view, int session);

    public void detachView(int view);

    public void closeView(int view);

    public void updateView(int view);

    public void refitView(int view);

    /**
     * Returns the part of the delta that went past the edge.
     */
    public int moveViewByXDelta(int view, float delta);

    public int moveViewByYDelta(int view, float delta);

    public void moveViewPosition(int view, float x, float y);

    public void setViewScale(int view, float scale, float centerX, float centerY);

    // Input devices: 1 mouse, 2 keyboard

    public int createHciDevice(int type, String json, Notifiable notifiable);

    public void attachHciDevice(int device, int channel);

    public void detachHciDevice(int device);

    public void sendChar(int device, char c);

    public void sendKey(int device, int key, boolean down);

    public void sendMouseClick(int device, int code);

    public void sendMouseMove(int view, int device, int deltaX, int deltaY);

    public void sendMouseWheel(int deltaX, int deltaY);

    // The device and the rest

    public void adviseDevice(int device, int kind, String json);

    public void refreshDropBox(int dropBox);

    public long getNSValue();

    public void flushLogging();
}
