// Stand-in for the native core engine, which can't be had: the real one talks to the tutor's console over the network and renders the tutor's screen.
package com.zalmetix.decatur;

import android.os.Looper;

import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.decatur.object.ChatMemberData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-memory core: tokens with tagged values, indexed items, lists of nodes, bindings, sessions,
 * chats, views and input devices. Notifications reach the Notifiable registered for a token, on
 * the main looper, as (code, 0, a2, a3).
 * <p>
 * The public methods marked "Tutor side" play the tutor's console; the app's own calls that would
 * go to the tutor are recorded and read back with {@link #getSent(String)}. Tags the tutor would
 * send are set with the CoreMod setters, e.g. lesson details on {@code getBinding("Student")}.
 */
public class CoreModImpl implements CoreMod
{
    /**
     * Runs work on a thread the app registers with the core.
     */
    public interface Handler
    {
        void post(Runnable r);
    }

    /**
     * One token's items: stable indices, and the sort the app chose with bool tags 373-375.
     */
    private static class Items
    {
        int next = 0;
        TreeMap<Integer, Map<Integer, Object>> byIndex = new TreeMap<>();
        int sortTag = -1;
        boolean ascending = true;
    }

    private static class ViewState
    {
        int session = -1;
        float x, y, scale = 1;
    }

    /**
     * Kept for the process, as the real core keeps its store on disk, so settings outlive a
     * restart of the service.
     */
    private static final Map<String, Object> sConfig = new HashMap<>();

    private final android.os.Handler mMainHandler = new android.os.Handler(Looper.getMainLooper());
    private int mNextToken = 1;
    private final int mUser;
    private final long mNSValue = new Random().nextLong();
    private boolean mShutdown = false;
    private boolean mTransportAborted = false;
    private File mDropBoxFolder;

    private final Map<Integer, Map<Integer, Object>> mTags = new HashMap<>();
    private final Map<Integer, Notifiable> mNotifiables = new HashMap<>();
    private final Map<Integer, Items> mItems = new HashMap<>();
    private final Map<Integer, Integer> mListTypes = new HashMap<>();
    private final Map<Integer, List<Integer>> mListNodes = new HashMap<>();
    private final Map<Integer, List<Integer>> mNodesByType = new HashMap<>();
    private final Map<String, Integer> mBindings = new HashMap<>();
    private final Map<Integer, Integer> mActivities = new HashMap<>();
    private final Map<Integer, Integer> mSessionStatus = new HashMap<>();
    private final Map<Integer, Integer> mSessionNodes = new HashMap<>();
    private final Map<Integer, List<ChatElement>> mChatLines = new HashMap<>();
    private final Map<Integer, ViewState> mViews = new HashMap<>();
    private final Map<Integer, Handler> mThreads = new HashMap<>();
    private final Map<String, List<Object[]>> mSent = new HashMap<>();
    private int mPendingQandA = -1;
    private int mPendingView = -1;

    /** filesPath: the app's own folder; received files go to its DropBox folder. */
    public CoreModImpl(String filesPath)
    {
        mUser = newToken();
        mDropBoxFolder = new File(filesPath, "DropBox");
    }

    public int getUserId()
    {
        return mUser;
    }

    /**
     * Ends the core: no notification is delivered after this.
     */
    public synchronized void shutdown()
    {
        mShutdown = true;
        mNotifiables.clear();
    }

    /**
     * True once the tutor side says another app of the family holds the transport.
     */
    public synchronized boolean isTransportAborted()
    {
        return mTransportAborted;
    }

    public static void registerThread(CoreMod core, int threadIdx, Handler handler)
    {
        CoreModImpl impl = (CoreModImpl) core;
        synchronized (impl)
        {
            impl.mThreads.put(threadIdx, handler);
        }
    }

    public static void unregisterThread(CoreMod core, int threadIdx)
    {
        CoreModImpl impl = (CoreModImpl) core;
        synchronized (impl)
        {
            impl.mThreads.remove(threadIdx);
        }
    }

    /******************************************* HELPERS *******************************************/

    private int newToken()
    {
        return mNextToken++;
    }

    private Map<Integer, Object> tags(int token)
    {
        Map<Integer, Object> tags = mTags.get(token);
        if (tags == null)
        {
            tags = new HashMap<>();
            mTags.put(token, tags);
        }
        return tags;
    }

    private Object tag(int token, int tag)
    {
        Map<Integer, Object> tags = mTags.get(token);
        return tags == null ? null : tags.get(tag);
    }

    private Items items(int token)
    {
        Items items = mItems.get(token);
        if (items == null)
        {
            items = new Items();
            mItems.put(token, items);
        }
        return items;
    }

    private Object itemTag(int token, int index, int tag)
    {
        Map<Integer, Object> item = items(token).byIndex.get(index);
        return item == null ? null : item.get(tag);
    }

    private static String asString(Object v, String def)
    {
        return v != null ? v.toString() : def;
    }

    private static int asInt(Object v, int def)
    {
        return v instanceof Number ? ((Number) v).intValue() : v instanceof Boolean ? ((Boolean) v ? 1 : 0) : def;
    }

    private static long asLong(Object v, long def)
    {
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    private static boolean asBool(Object v, boolean def)
    {
        return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).intValue() != 0 : def;
    }

    private static JSONObject json(String json)
    {
        try
        {
            return new JSONObject(json);
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    private List<Integer> nodesOf(int type)
    {
        List<Integer> nodes = mNodesByType.get(type);
        if (nodes == null)
        {
            nodes = new ArrayList<>();
            mNodesByType.put(type, nodes);
        }
        return nodes;
    }

    private int binding(String name)
    {
        Integer token = mBindings.get(name);
        if (token == null)
        {
            token = newToken();
            mBindings.put(name, token);
        }
        return token;
    }

    private boolean isDropBox(int token)
    {
        Integer dropBox = mBindings.get("DropBox");
        return dropBox != null && dropBox == token;
    }

    private File dropBoxFolder()
    {
        mDropBoxFolder.mkdirs();
        return mDropBoxFolder;
    }

    private void post(int token, final int code, final int a2, final int a3)
    {
        final Notifiable notifiable = mNotifiables.get(token);
        if (notifiable == null || mShutdown)
        {
            return;
        }
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifiable.onNotification(code, 0, a2, a3);
            }
        });
    }

    private void record(String call, Object... args)
    {
        List<Object[]> calls = mSent.get(call);
        if (calls == null)
        {
            calls = new ArrayList<>();
            mSent.put(call, calls);
        }
        calls.add(args);
    }

    /**
     * Sort key of an item for sort tag 374 (name), 373 (size) or 375 (DOS date and time).
     */
    private static Comparable sortKey(Map<Integer, Object> item, int sortTag)
    {
        if (sortTag == DecaturConstants.tagAscendingOrderName)
        {
            return asString(item.get(DecaturConstants.tagName), "").toLowerCase();
        }
        if (sortTag == DecaturConstants.tagAscendingOrderSize)
        {
            return asLong(item.get(DecaturConstants.tagSize), 0);
        }
        return ((long) asInt(item.get(DecaturConstants.tagDate), 0) << 16) | asInt(item.get(DecaturConstants.tagTime), 0);
    }

    /******************************************** CORE *********************************************/

    @Override
    public synchronized String getTaggedString(int token, int tag, String def)
    {
        return asString(tag(token, tag), def);
    }

    @Override
    public synchronized void setTaggedString(int token, int tag, String value)
    {
        tags(token).put(tag, value);
    }

    @Override
    public synchronized int getTaggedInt(int token, int tag, int def)
    {
        return asInt(tag(token, tag), def);
    }

    @Override
    public synchronized void setTaggedInt(int token, int tag, int value)
    {
        tags(token).put(tag, value);
    }

    @Override
    public synchronized boolean getTaggedBool(int token, int tag, boolean def)
    {
        return asBool(tag(token, tag), def);
    }

    /**
     * Bool tags 373 (size), 374 (name) and 375 (date) also sort the token's items, ascending when
     * true.
     */
    @Override
    public synchronized void setTaggedBool(int token, int tag, boolean value)
    {
        tags(token).put(tag, value);
        if (tag >= DecaturConstants.tagAscendingOrderSize && tag <= DecaturConstants.tagAscendingOrderTime)
        {
            items(token).sortTag = tag;
            items(token).ascending = value;
        }
    }

    @Override
    public synchronized int getIndexedCount(int token)
    {
        return items(token).byIndex.size();
    }

    @Override
    public synchronized int getIndexForPos(int token, int position)
    {
        final Items items = items(token);
        List<Integer> order = new ArrayList<>(items.byIndex.keySet());
        if (items.sortTag != -1)
        {
            Collections.sort(order, new Comparator<Integer>()
            {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Integer a, Integer b)
                {
                    return sortKey(items.byIndex.get(a), items.sortTag).compareTo(sortKey(items.byIndex.get(b), items.sortTag));
                }
            });
            if (!items.ascending)
            {
                Collections.reverse(order);
            }
        }
        return position >= 0 && position < order.size() ? order.get(position) : -1;
    }

    @Override
    public synchronized String getTaggedStringAt(int token, int index, int tag, String def)
    {
        return asString(itemTag(token, index, tag), def);
    }

    @Override
    public synchronized int getTaggedIntAt(int token, int index, int tag, int def)
    {
        return asInt(itemTag(token, index, tag), def);
    }

    @Override
    public synchronized long getTaggedLongAt(int token, int index, int tag, long def)
    {
        return asLong(itemTag(token, index, tag), def);
    }

    /**
     * Renaming (tag 13) a drop box item renames its file and notifies (67, 0, index, 1); a name
     * the file can't take (e.g. empty) is refused.
     */
    @Override
    public synchronized void setTaggedStringAt(int token, int index, int tag, String value)
    {
        Map<Integer, Object> item = items(token).byIndex.get(index);
        if (item == null)
        {
            return;
        }
        if (tag == DecaturConstants.tagName && isDropBox(token))
        {
            File from = new File(asString(item.get(DecaturConstants.tagPath), ""));
            File to = new File(from.getParentFile(), value);
            if (!from.renameTo(to))
            {
                return;
            }
            item.put(DecaturConstants.tagPath, to.getPath());
            post(token, DecaturConstants.CN_DROPBOX_CHANGE, index, DecaturConstants.kRenameFile);
        }
        item.put(tag, value);
    }

    /**
     * Erasing a drop box item deletes its file and notifies (67, 0, index, 3).
     */
    @Override
    public synchronized void eraseIndexed(int token, int index)
    {
        Map<Integer, Object> item = items(token).byIndex.remove(index);
        if (item != null && isDropBox(token))
        {
            new File(asString(item.get(DecaturConstants.tagPath), "")).delete();
            post(token, DecaturConstants.CN_DROPBOX_CHANGE, index, DecaturConstants.kDeleteFile);
        }
    }

    /**
     * A new list holds the nodes of its type that the tutor side added, and notifies (9, 0, list,
     * position) for each.
     */
    @Override
    public synchronized int createList(int user, int type, String params, Notifiable notifiable)
    {
        int list = newToken();
        List<Integer> nodes = new ArrayList<>(nodesOf(type));
        mNotifiables.put(list, notifiable);
        mListTypes.put(list, type);
        mListNodes.put(list, nodes);
        for (int i = 0; i < nodes.size(); i++)
        {
            post(list, DecaturConstants.CN_LISTITEMADDED, list, i);
        }
        return list;
    }

    @Override
    public synchronized int getListSize(int list, int flags)
    {
        List<Integer> nodes = mListNodes.get(list);
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public synchronized int getListedNode(int list, int index)
    {
        List<Integer> nodes = mListNodes.get(list);
        return nodes == null || index < 0 || index >= nodes.size() ? -1 : nodes.get(index);
    }

    @Override
    public synchronized void closeList(int list)
    {
        mNotifiables.remove(list);
        mListTypes.remove(list);
        mListNodes.remove(list);
    }

    /**
     * One token per name; the DropBox's tag 249 is its folder.
     */
    @Override
    public synchronized int bind(String name, Notifiable notifiable)
    {
        int token = binding(name);
        if (name.equals("DropBox"))
        {
            tags(token).put(DecaturConstants.tagPath, dropBoxFolder().getPath());
        }
        mNotifiables.put(token, notifiable);
        return token;
    }

    @Override
    public synchronized void unbind(int token)
    {
        mNotifiables.remove(token);
    }

    @Override
    public int getConfigInt(String section, String key, int def)
    {
        synchronized (sConfig)
        {
            return asInt(sConfig.get(section + "/" + key), def);
        }
    }

    @Override
    public void setConfigInt(String section, String key, int value)
    {
        synchronized (sConfig)
        {
            sConfig.put(section + "/" + key, value);
        }
    }

    @Override
    public String getConfigString(String section, String key, String def)
    {
        synchronized (sConfig)
        {
            return asString(sConfig.get(section + "/" + key), def);
        }
    }

    @Override
    public void setConfigString(String section, String key, String value)
    {
        synchronized (sConfig)
        {
            sConfig.put(section + "/" + key, value);
        }
    }

    @Override
    public boolean getConfigBool(String section, String key, boolean def)
    {
        synchronized (sConfig)
        {
            return asBool(sConfig.get(section + "/" + key), def);
        }
    }

    @Override
    public void setConfigBool(String section, String key, boolean value)
    {
        synchronized (sConfig)
        {
            sConfig.put(section + "/" + key, value);
        }
    }

    /**
     * Signs in {"Room","Name"}: on the Student token tag 241 = true, 67 = room, 13 = name; notifies
     * (30, 0, 0, 2), the room changed.
     */
    @Override
    public synchronized void signInStudent(String json)
    {
        record("signInStudent", json);
        JSONObject o = json(json);
        int student = binding("Student");
        tags(student).put(DecaturConstants.tagSignedIn, true);
        tags(student).put(DecaturConstants.tagChannel, o.optString("Room"));
        tags(student).put(DecaturConstants.tagName, o.optString("Name"));
        post(student, DecaturConstants.CN_LESSONDETAILSUPDATED, 0, DecaturConstants.kLessonRoom);
    }

    @Override
    public synchronized void signOutStudent()
    {
        record("signOutStudent");
        int student = binding("Student");
        tags(student).put(DecaturConstants.tagSignedIn, false);
        tags(student).remove(DecaturConstants.tagChannel);
        post(student, DecaturConstants.CN_LESSONDETAILSUPDATED, 0, DecaturConstants.kLessonRoom);
        // Leaving the room ends the connected tutors' sessions with it.
        for (Map.Entry<Integer, Integer> session : new ArrayList<>(mSessionStatus.entrySet()))
        {
            if (session.getValue() == DecaturConstants.kSessionConnected)
            {
                setSessionStatus(session.getKey(), DecaturConstants.kSessionDisconnected);
            }
        }
    }

    /**
     * 0: the Student token's name (tag 13); 1: the id the app gave the Device token (tag 52).
     */
    @Override
    public synchronized String name(int kind)
    {
        return kind == DecaturConstants.kUserName ? getTaggedString(binding("Student"), DecaturConstants.tagName, "") : getTaggedString(binding("Device"), DecaturConstants.tagUniqueID, "");
    }

    /**
     * {"Node":tutor}: the session starts connecting (status 2) and takes the tutor's name (tag 13).
     */
    @Override
    public synchronized int acceptSession(int user, int kind, String json, Notifiable notifiable)
    {
        int node = json(json).optInt("Node", -1);
        int session = newToken();
        mNotifiables.put(session, notifiable);
        mSessionNodes.put(session, node);
        mSessionStatus.put(session, DecaturConstants.kSessionConnecting);
        tags(session).put(DecaturConstants.tagName, getTaggedString(node, DecaturConstants.tagName, ""));
        return session;
    }

    @Override
    public synchronized void rejectSession(int user, int kind, String json)
    {
        record("rejectSession", json);
    }

    @Override
    public synchronized int getSessionStatus(int session)
    {
        Integer status = mSessionStatus.get(session);
        return status == null ? -1 : status;
    }

    @Override
    public synchronized void closeSession(int session)
    {
        record("closeSession", session);
        mNotifiables.remove(session);
        mSessionStatus.put(session, DecaturConstants.kSessionClosed);
    }

    /**
     * The session goes to status 8, disconnected, and notifies (5, 0, 0, 8).
     */
    @Override
    public synchronized void disconnectSession(int session)
    {
        record("disconnectSession", session);
        setSessionStatus(session, DecaturConstants.kSessionDisconnected);
    }

    @Override
    public synchronized void message(int session, String json)
    {
        record("message", session, json);
    }

    @Override
    public synchronized void invokeAction(int token, String json)
    {
        record("invokeAction", token, json);
    }

    @Override
    public synchronized void requestToChat(int session)
    {
        record("requestToChat", session);
    }

    @Override
    public synchronized void sendSelectGroupResponse(int session, String json)
    {
        record("sendSelectGroupResponse", session, json);
    }

    @Override
    public synchronized int createActivity(int user, int kind, String json, Notifiable notifiable)
    {
        int token = newToken();
        mNotifiables.put(token, notifiable);
        mActivities.put(kind, token);
        return token;
    }

    @Override
    public synchronized void closeActivity(int token)
    {
        mNotifiables.remove(token);
        mActivities.values().remove(token);
    }

    /**
     * {"Session","ChatID"}: the chat's token is the id the tutor side gave it.
     */
    @Override
    public synchronized int acceptChat(int user, String json, Notifiable notifiable)
    {
        int chat = json(json).optInt("ChatID", -1);
        if (chat != -1)
        {
            mNotifiables.put(chat, notifiable);
        }
        return chat;
    }

    @Override
    public synchronized int createChat(int user, String json, Notifiable notifiable)
    {
        int chat = newToken();
        mNotifiables.put(chat, notifiable);
        return chat;
    }

    @Override
    public synchronized Object receiveChat(int chat, int count, Class<?> elementClass)
    {
        List<ChatElement> lines = mChatLines.remove(chat);
        return lines == null ? new ChatElement[0] : lines.toArray(new ChatElement[lines.size()]);
    }

    /**
     * The member is named after its session (tag 13).
     */
    @Override
    public synchronized Object getChatNotificationData(int chat, int session, Class<?> dataClass)
    {
        return new ChatMemberData(getTaggedString(session, DecaturConstants.tagName, ""), session);
    }

    @Override
    public synchronized void sendChat(int chat, String text)
    {
        record("sendChat", chat, text);
    }

    @Override
    public synchronized void inviteToChat(int chat, int session)
    {
        record("inviteToChat", chat, session);
    }

    @Override
    public synchronized void ejectFromChat(int chat, int session)
    {
        record("ejectFromChat", chat, session);
    }

    @Override
    public synchronized void closeChat(int chat)
    {
        record("closeChat", chat);
        mNotifiables.remove(chat);
        mChatLines.remove(chat);
    }

    @Override
    public synchronized void respondToSurvey(int token, int kind, String json)
    {
        record("respondToSurvey", token, kind, json);
    }

    /**
     * Returns the Q&A token the tutor side offered, or a new one.
     */
    @Override
    public synchronized int acceptQandA(int user, String json, Notifiable notifiable)
    {
        int qanda = mPendingQandA != -1 ? mPendingQandA : newToken();
        mPendingQandA = -1;
        mNotifiables.put(qanda, notifiable);
        return qanda;
    }

    @Override
    public synchronized void closeQandA(int qanda)
    {
        mNotifiables.remove(qanda);
    }

    @Override
    public synchronized void sendQandACommand(int qanda, int command, String json)
    {
        record("sendQandACommand", qanda, command, json);
    }

    /**
     * Returns the view the tutor side offered, or a new one.
     */
    @Override
    public synchronized int acceptView(int user, String json, Notifiable notifiable)
    {
        int view = mPendingView != -1 ? mPendingView : newToken();
        mPendingView = -1;
        mNotifiables.put(view, notifiable);
        mViews.put(view, new ViewState());
        return view;
    }

    @Override
    public synchronized int createView(int user, String json, Notifiable notifiable)
    {
        int view = newToken();
        mNotifiables.put(view, notifiable);
        mViews.put(view, new ViewState());
        return view;
    }

    @Override
    public synchronized void attachView(int view, int session)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).session = session;
        }
    }

    @Override
    public synchronized void detachView(int view)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).session = -1;
        }
    }

    @Override
    public synchronized void closeView(int view)
    {
        mNotifiables.remove(view);
        mViews.remove(view);
    }

    /**
     * There is no remote screen to draw.
     */
    @Override
    public void updateView(int view)
    {
    }

    @Override
    public synchronized void refitView(int view)
    {
        ViewState v = mViews.get(view);
        if (v != null)
        {
            v.x = 0;
            v.y = 0;
            v.scale = 1;
        }
    }

    /**
     * The stand-in's screen has no edge, so nothing goes past it.
     */
    @Override
    public synchronized int moveViewByXDelta(int view, float delta)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).x += delta;
        }
        return 0;
    }

    @Override
    public synchronized int moveViewByYDelta(int view, float delta)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).y += delta;
        }
        return 0;
    }

    @Override
    public synchronized void moveViewPosition(int view, float x, float y)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).x = x;
            mViews.get(view).y = y;
        }
    }

    @Override
    public synchronized void setViewScale(int view, float scale, float centerX, float centerY)
    {
        if (mViews.containsKey(view))
        {
            mViews.get(view).scale = scale;
        }
    }

    @Override
    public synchronized int createHciDevice(int type, String json, Notifiable notifiable)
    {
        int device = newToken();
        mNotifiables.put(device, notifiable);
        return device;
    }

    @Override
    public synchronized void attachHciDevice(int device, int channel)
    {
        record("attachHciDevice", device, channel);
    }

    @Override
    public synchronized void detachHciDevice(int device)
    {
        mNotifiables.remove(device);
    }

    @Override
    public synchronized void sendChar(int device, char c)
    {
        record("sendChar", device, c);
    }

    @Override
    public synchronized void sendKey(int device, int key, boolean down)
    {
        record("sendKey", device, key, down);
    }

    @Override
    public synchronized void sendMouseClick(int device, int code)
    {
        record("sendMouseClick", device, code);
    }

    @Override
    public synchronized void sendMouseMove(int view, int device, int deltaX, int deltaY)
    {
        record("sendMouseMove", view, device, deltaX, deltaY);
    }

    @Override
    public synchronized void sendMouseWheel(int deltaX, int deltaY)
    {
        record("sendMouseWheel", deltaX, deltaY);
    }

    @Override
    public synchronized void adviseDevice(int device, int kind, String json)
    {
        record("adviseDevice", device, kind, json);
    }

    @Override
    public synchronized void refreshDropBox(int dropBox)
    {
        record("refreshDropBox", dropBox);
    }

    @Override
    public long getNSValue()
    {
        return mNSValue;
    }

    /**
     * The stand-in keeps no trace of its own.
     */
    @Override
    public void flushLogging()
    {
    }

    /***************************************** TUTOR SIDE ******************************************/

    /**
     * Tutor side: sends notification (code, 0, a2, a3) to the token's Notifiable, e.g. (session,
     * 18) ends a show, (chat, 4) closes a chat, (inbox, 37) clears the messages.
     */
    public synchronized void notify(int token, int code, int a2, int a3)
    {
        post(token, code, a2, a3);
    }

    /**
     * Tutor side: a new token holding the given tags, e.g. a survey (211), results (212) or a
     * register (47 and its fields), to send with notify(session, 23, token, 0 or 1).
     */
    public synchronized int createObject(Map<Integer, ?> tags)
    {
        int token = newToken();
        tags(token).putAll(tags);
        return token;
    }

    /**
     * Tutor side: adds a node with the given tags to every list of that type, now and later,
     * notifying (9, 0, list, position). Returns the node.
     */
    public synchronized int addListNode(int type, Map<Integer, ?> tags)
    {
        int node = createObject(tags);
        nodesOf(type).add(node);
        for (Map.Entry<Integer, Integer> list : mListTypes.entrySet())
        {
            if (list.getValue() == type)
            {
                List<Integer> nodes = mListNodes.get(list.getKey());
                nodes.add(node);
                post(list.getKey(), DecaturConstants.CN_LISTITEMADDED, list.getKey(), nodes.size() - 1);
            }
        }
        return node;
    }

    /**
     * Tutor side: takes a node out of every list, notifying (10, 0, list, position).
     */
    public synchronized void removeListNode(int node)
    {
        for (List<Integer> nodes : mNodesByType.values())
        {
            nodes.remove((Integer) node);
        }
        for (Map.Entry<Integer, List<Integer>> list : mListNodes.entrySet())
        {
            int position = list.getValue().indexOf(node);
            if (position != -1)
            {
                list.getValue().remove(position);
                post(list.getKey(), DecaturConstants.CN_LISTITEMREMOVED, list.getKey(), position);
            }
        }
    }

    /**
     * Tutor side: a tutor named name appears in the tutor lists (type 9). Returns its node.
     */
    public int tutorAppears(String name)
    {
        Map<Integer, Object> tags = new HashMap<>();
        tags.put(DecaturConstants.tagName, name);
        return addListNode(DecaturConstants.kControls, tags);
    }

    /**
     * Tutor side: the session the app accepted for the tutor node connects, notifying (5, 0, 0,
     * 3). Returns it, or -1 when the app accepted none.
     */
    public synchronized int connectSession(int node)
    {
        int session = -1;
        for (Map.Entry<Integer, Integer> entry : mSessionNodes.entrySet())
        {
            if (entry.getValue() == node && getSessionStatus(entry.getKey()) != DecaturConstants.kSessionClosed)
            {
                session = Math.max(session, entry.getKey());
            }
        }
        if (session != -1)
        {
            setSessionStatus(session, DecaturConstants.kSessionConnected);
        }
        return session;
    }

    /**
     * Tutor side: a session's status changes, notifying (5, 0, 0, status), e.g. 8 disconnected, 15
     * reconnecting.
     */
    public synchronized void setSessionStatus(int session, int status)
    {
        mSessionStatus.put(session, status);
        post(session, DecaturConstants.CN_SESSIONSTATUSCHANGED, 0, status);
    }

    /**
     * Tutor side: another app of the family holds the transport.
     */
    public synchronized void setTransportAborted(boolean aborted)
    {
        mTransportAborted = aborted;
    }

    /**
     * Tutor side: the tutor opens a chat on a session, notifying (19, 0, 0, chat). Returns the chat.
     */
    public synchronized int startChat(int session)
    {
        int chat = newToken();
        post(session, DecaturConstants.CN_PENDINGCHAT, 0, chat);
        return chat;
    }

    /**
     * Tutor side: a chat line from member, notifying (1, 0, chat, 0).
     */
    public synchronized void sendChatLine(int chat, String member, String text)
    {
        List<ChatElement> lines = mChatLines.get(chat);
        if (lines == null)
        {
            lines = new ArrayList<>();
            mChatLines.put(chat, lines);
        }
        lines.add(new ChatElement(member, text, false));
        post(chat, DecaturConstants.CN_CHAT, chat, 0);
    }

    /**
     * Tutor side: an item with the given tags in the app's activity of that kind (0 inbox: 45
     * text, 44 caption, 69 sender, 46 timeout, 72 priority; 1 URL: 288), notifying (36, 0, count,
     * index). Returns the index, or -1 when the app has no such activity open.
     */
    public synchronized int addActivityItem(int kind, Map<Integer, ?> tags)
    {
        Integer token = mActivities.get(kind);
        if (token == null)
        {
            return -1;
        }
        Items items = items(token);
        int index = items.next++;
        items.byIndex.put(index, new HashMap<Integer, Object>(tags));
        post(token, DecaturConstants.CN_ACTIVITYITEMADDED, items.byIndex.size(), index);
        return index;
    }

    /**
     * Tutor side: a file arrives in the DropBox folder, as an item with tags 13 name, 249 path,
     * 246 size, 254 and 255 DOS date and time; notifies 74, (67, 0, index, 0) and 75. Returns the
     * index.
     */
    public synchronized int sendFile(String name, byte[] data) throws IOException
    {
        int dropBox = binding("DropBox");
        File file = new File(dropBoxFolder(), name);
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            out.write(data);
        }
        finally
        {
            out.close();
        }

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(file.lastModified());
        Map<Integer, Object> item = new HashMap<>();
        item.put(DecaturConstants.tagName, name);
        item.put(DecaturConstants.tagPath, file.getPath());
        item.put(DecaturConstants.tagSize, file.length());
        item.put(DecaturConstants.tagDate, ((time.get(Calendar.YEAR) - 1980) << 9) | ((time.get(Calendar.MONTH) + 1) << 5) | time.get(Calendar.DAY_OF_MONTH));
        item.put(DecaturConstants.tagTime, (time.get(Calendar.HOUR_OF_DAY) << 11) | (time.get(Calendar.MINUTE) << 5) | (time.get(Calendar.SECOND) / 2));

        Items items = items(dropBox);
        int index = items.next++;
        items.byIndex.put(index, item);
        post(dropBox, DecaturConstants.CN_FILETRANSFERSTARTED, 0, 0);
        post(dropBox, DecaturConstants.CN_DROPBOX_CHANGE, index, DecaturConstants.kAddFile);
        post(dropBox, DecaturConstants.CN_FILETRANSFERFINISHED, 0, 0);
        return index;
    }

    /**
     * Tutor side: the tutor starts Q&A on a session, notifying (42, 0, qanda, 0). Returns the Q&A
     * token the app will accept, on which its tags (305, 309, 313, 316, 318, 73...) are set.
     */
    public synchronized int startQandA(int session)
    {
        mPendingQandA = newToken();
        post(session, DecaturConstants.CN_QANDA_START, mPendingQandA, 0);
        return mPendingQandA;
    }

    /**
     * Tutor side: the tutor shows its screen on a session, notifying (17, 0, view, 0). Returns the
     * view the app will accept; (view, 6) asks it to repaint, (session, 18) ends the show.
     */
    public synchronized int startShow(int session)
    {
        mPendingView = newToken();
        post(session, DecaturConstants.CN_SHOWSTART, mPendingView, 0);
        return mPendingView;
    }

    /**
     * Reader: the token bound under name ("Student", "Device", "DropBox"), or -1.
     */
    public synchronized int getBinding(String name)
    {
        Integer token = mBindings.get(name);
        return token == null ? -1 : token;
    }

    /**
     * Reader: the arguments of each call of that name the app made, oldest first, e.g.
     * getSent("sendChat") gives {chat, text} per line.
     */
    public synchronized List<Object[]> getSent(String call)
    {
        List<Object[]> calls = mSent.get(call);
        return calls == null ? new ArrayList<Object[]>() : new ArrayList<>(calls);
    }

    /**
     * Reader: {session, x, y, scale} of an open view, or null.
     */
    public synchronized float[] getView(int view)
    {
        ViewState v = mViews.get(view);
        return v == null ? null : new float[] {v.session, v.x, v.y, v.scale};
    }

    /**
     * Reader: whether the app has registered a thread (2 is the renderer).
     */
    public synchronized boolean isThreadRegistered(int threadIdx)
    {
        return mThreads.containsKey(threadIdx);
    }
}
