/*
 * Lists the student's inbox messages in a RecyclerView and lets the student swipe a message to the
 * right to dismiss it. onStart checks for a student and a connection. If both are present, it
 * loads every message already in the StudentInbox into a new InboxAdapter and subscribes for new
 * ones; otherwise it closes the activity. New-message callbacks are posted to the Handler created
 * in createContentView, so that view must be created before onStart subscribes. onStop removes the
 * listener and detaches the swipe helper, and dismissals reach onDismiss as the adapter's dismiss
 * listener.
 */
package com.zalmetix.school.student.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Message;
import com.zalmetix.decatur.object.MessageInbox;
import com.zalmetix.decatur.object.StudentInbox;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.adapters.InboxAdapter;
import com.zalmetix.library.view.ListDividerDecoration;
import com.zalmetix.school.student.service.NativeService;

public class InboxFragment extends SessionContentFragment implements InboxAdapter.MessageDismissListener
{
    private StudentInbox studentInbox;
    private RecyclerView inboxRecyclerView;
    private InboxAdapter messageAdapter;
    private ItemTouchHelper swipeHelper;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
    {
        View ret = inflater.inflate(R.layout.fragment_inbox, null);

        handler = new Handler();
        inboxRecyclerView = (RecyclerView) ret.findViewById(R.id.inboxRecyclerView);
        inboxRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        inboxRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));
        return ret;
    }

    @Override
    public void onDismiss(Message message)
    {
        // Dismissal is forwarded to the inbox held by NativeService, not the studentInbox field,
        // which is set only once onStart has passed its checks.
        NativeService.getInstance().getStudentInbox().dismiss(message);
    }

    @Override
    protected void populateActionBar(ActionBar bar)
    {
        super.populateActionBar(bar);

        bar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_back_white, R.string.back, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        }));

        bar.setTitle(getResources().getString(R.string.messages));
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(getStudent() != null && isConnected())
        {
            studentInbox = NativeService.getInstance().getStudentInbox();
            studentInbox.addListener(inboxListener);

            // A fresh adapter is built on every start and refilled from the inbox below.
            messageAdapter = new InboxAdapter();
            messageAdapter.setDismissListener(this);

            // Drag directions are 0 and only right swipes are enabled. onMove returns false so
            // items cannot be reordered, and a swipe calls dismiss on the swiped row's holder.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT)
            {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
                {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
                {
                    ((InboxAdapter.MessageViewHolder)viewHolder).dismiss();
                }
            };

            // Detached again in onStop, so each start has one helper.
            swipeHelper = new ItemTouchHelper(simpleItemTouchCallback);
            swipeHelper.attachToRecyclerView(inboxRecyclerView);

            // Indices run from 0 to getCount() - 1. A message that fails with CoreMissingException
            // is skipped and loading continues with the next one.
            for(int j = 0; j <= studentInbox.getCount()-1; j++)
            {
                try
                {
                    messageAdapter.addMessage(studentInbox.getMessageAt(j));
                }
                catch(CoreMissingException e)
                {
                    e.printStackTrace();
                }
            }

            inboxRecyclerView.setAdapter(messageAdapter);
        }
        else
        {
            Log.e("InboxFragment", "Control not connected");
            this.getActivity().finish();
        }
    }

    private MessageInbox.MessageInboxListenable inboxListener = new MessageInbox.MessageInboxListenable()
    {
        @Override
        public void onMessageCountChanged(int newCount, final int messageIdx)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Only the message at the reported index is added, and a message with
                        // empty text is left out of the list.
                        Message m = studentInbox.getMessage(messageIdx);

                        if (!"".equals(m.getText()))
                        {
                            messageAdapter.addMessage(m);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                    catch(CoreMissingException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void onStop()
    {
        super.onStop();

        // Both checks allow for a start that failed its checks and never set these fields.
        if(studentInbox != null)
            studentInbox.removeListener(inboxListener);

        if(swipeHelper != null)
            swipeHelper.attachToRecyclerView(null);
    }

}
