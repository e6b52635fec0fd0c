/*
 * Wraps a list held by the core module, identified by an integer token, and relays the list's
 * change notifications to registered listeners. The three-argument constructor asks the core
 * module to create the list with mDefaultNotifiable as its callback. Each notification is logged,
 * matched against the list notification constants and forwarded to every listener through the
 * matching listItem or listUpdated method. The read methods query size and nodes by token and
 * return 0 or -1 instead of throwing, and destroy closes the list once and resets the token.
 */
package com.zalmetix.decatur.object;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;
import java.util.List;

public class CoreList extends CoreInterfaceObject
{
    /**
     * Every callback has an empty default, so subclasses override only the events they need.
     */
    public static class ListListenable
    {
        public void listItemAdded(int context, int extra) {}
        public void listItemCleared(int context, int extra) {}
        public void listItemRemoved(int context, int extra) {}
        public void listItemUpdated(int context, int extra) {}
        public void listUpdated(int context, int extra) {}
    }

    private static final String TAG = "CoreList";
    protected List<ListListenable> mListeners = new ArrayList<ListListenable>();

    public Notifiable mDefaultNotifiable = new Notifiable()
    {
        @Override
        public void onNotification(int notification, int flags, int context, int extra)
        {
            // Exceptions from listeners or logging are caught and logged here, so they never
            // propagate back into the core module's notification call.
            try
            {
                logNotification(notification, flags, context, extra);
                // Pass the notification on to all our listeners.
                if (notification == DecaturConstants.CN_LISTITEMADDED)
                {
                    listItemAdded(context, extra);
                }
                else if (notification == DecaturConstants.CN_LISTITEMREMOVED)
                {
                    listItemRemoved(context, extra);
                }
                else if (notification == DecaturConstants.CN_LISTUPDATED)
                {
                    listUpdated(context, extra);
                }
                else if (notification == DecaturConstants.CN_LISTCLEARED)
                {
                    listItemCleared(context, extra);
                }
                else if (notification == DecaturConstants.CN_LISTITEMUPDATED)
                {
                    listItemUpdated(context, extra);
                }
                else
                {
                    Log.logNotification("Unknown Notification", notification, flags, context, extra);
                }
            }
            catch (Exception e)
            {
                Log.e(e);
            }
        }
    };

    /**
     * Creates no core list: mToken stays -1, so getCount returns 0 and destroy does nothing.
     */
    public CoreList(CoreInterfaceable coreInterface)
    {
        super(coreInterface);
    }

    public CoreList(CoreInterfaceable coreInterface, int type) throws CoreMissingException
    {
        this(coreInterface, type, "");
    }

    public CoreList(CoreInterfaceable coreInterface, int type, String name) throws CoreMissingException
    {
        super(coreInterface);
        // getUserId and getCoreMod throw CoreMissingException when no interface was given, and
        // this constructor passes it on.
        mToken = getCoreMod().createList(getUserId(), type, name, mDefaultNotifiable);
    }

    private static void logNotification(int notification, int flags, int context, int extra)
    {
        if (Log.isLoggingEnabled())
        {
            if (notification == DecaturConstants.CN_LISTITEMADDED)
            {
                Log.d(TAG, "CN_LISTITEMADDED, context(" + context + "), extra(" + extra + ")");
            }
            if (notification == DecaturConstants.CN_LISTITEMREMOVED)
            {
                Log.d(TAG, "CN_LISTITEMREMOVED, context(" + context + "), extra(" + extra + ")");
            }
            if (notification == DecaturConstants.CN_LISTITEMUPDATED)
            {
                Log.d(TAG, "CN_LISTITEMUPDATED, context(" + context + "), extra(" + extra + ")");
            }
            if (notification == DecaturConstants.CN_LISTUPDATED)
            {
                Log.d(TAG, "CN_LISTUPDATED, context(" + context + "), extra(" + extra + ")");
            }
            if (notification == DecaturConstants.CN_LISTCLEARED)
            {
                Log.d(TAG, "CN_LISTCLEARED, context(" + context + "), extra(" + extra + ")");
            }
        }
    }

    public void addListener(ListListenable listener)
    {
        // Duplicates are judged by equals, so a listener registered twice still receives each
        // event only once.
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void clearAllListeners()
    {
        mListeners.clear();
    }

    @Override
    public void destroy()
    {
        if (mToken != -1)
        {
            try
            {
                // The token is cleared before closeList is called, so a second destroy call does
                // nothing.
                int token = mToken;
                mToken = -1;
                getCoreMod().closeList(token);
            }
            catch (CoreMissingException e)
            {
                Log.e(e);
            }
        }
    }

    public int getCount()
    {
        int count = 0;
        try
        {
            if (mToken != -1)
            {
                // Returns 0 when no list exists or the query throws, so loops bounded by the count
                // simply do not run.
                count = getCoreMod().getListSize(mToken, 0);
            }
        }
        catch (Exception e)
        {
            Log.e(e);
        }
        return count;
    }

    public int getIndexOfToken(int token)
    {
        int index = -1;
        if (mToken != -1 && token != -1)
        {
            try
            {
                // getCount is re-read on every iteration. For nodes [7, 9, 4] and token 9 the loop
                // stops at index 1; a token that is absent leaves the result at -1.
                for (int currentIndex = 0; currentIndex < getCount(); currentIndex++)
                {
                    if (getCoreMod().getListedNode(mToken, currentIndex) == token)
                    {
                        index = currentIndex;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error retrieving index: " + token + ", " + Log.getStackTrace(e));
            }
        }
        return index;
    }

    public int[] getTokenArray()
    {
        // The size is read once here, unlike getTokenList, which re-reads it on every iteration.
        int[] tokens = new int[getCount()];
        for (int i = 0; i < tokens.length; i++)
        {
            tokens[i] = getTokenAtIndex(i);
        }
        return tokens;
    }

    public int getTokenAtIndex(int index)
    {
        // There is no check of mToken here; any exception, including one for a closed list, is
        // logged and the method returns -1.
        int value = -1;
        try
        {
            value = getCoreMod().getListedNode(mToken, index);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception while trying to get node at index: " + index + ": " + Log.getStackTrace(e));
        }
        return value;
    }

    public List<Integer> getTokenList()
    {
        List<Integer> tokens = new ArrayList<Integer>();

        for (int i = 0; i < getCount(); i++)
        {
            tokens.add(getTokenAtIndex(i));
        }

        return tokens;
    }

    public void listItemAdded(int token, int item)
    {
        // Listeners must not add or remove listeners from inside a callback, because these
        // for-each loops would then throw ConcurrentModificationException, which the notifiable
        // only logs.
        for (ListListenable listener : mListeners)
        {
            listener.listItemAdded(token, item);
        }
    }

    public void listItemCleared(int token, int flags)
    {
        for (ListListenable listener : mListeners)
        {
            listener.listItemCleared(token, flags);
        }
    }

    public void listItemRemoved(int token, int item)
    {
        for (ListListenable listener : mListeners)
        {
            listener.listItemRemoved(token, item);
        }
    }

    public void listItemUpdated(int context, int data)
    {
        for (ListListenable listener : mListeners)
        {
            listener.listItemUpdated(context, data);
        }
    }

    public void listUpdated(int token, int flags)
    {
        for (ListListenable listener : mListeners)
        {
            listener.listUpdated(token, flags);
        }
    }

    public void removeListener(ListListenable listener)
    {
        // Removing a listener that was never registered leaves the list unchanged.
        mListeners.remove(listener);
    }
}
