/*
 * Displays one chat, looked up by the token in the fragment's arguments, as a message list with a
 * text box and send button, and lets the student leave it. Each resume builds a fresh adapter from
 * the chat's history, attaches chatListener to the chat and connectStatusListener to each member
 * session, and records those sessions; pause detaches both and empties the record, so resumes do
 * not add duplicate listeners. Incoming messages are posted through chatHandler before touching
 * the adapter. Leaving, the chat disconnecting or any member disconnecting navigates up, while a
 * chat that cannot be found finishes the activity.
 */
package com.zalmetix.school.student.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.cm.student.R;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ChatElement;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.Session;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.adapters.ChatMessageAdapter;
import com.zalmetix.library.common.adapters.OverflowAdapter;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.service.NativeService;

import java.util.ArrayList;

/**
 * This fragment shows the chat whose token is in the arguments. Adapter and listeners are rebuilt
 * on every resume; the chat listener is removed on pause and destroy, the member sessions'
 * listener on pause.
 */
public class ChatFragment extends SessionContentFragment
{
    private Chat chat;
    ListView messageList;
    ChatMessageAdapter adapter;
    /**
     * Created with the content view on the main thread; chat callbacks post adapter updates
     * through it so list changes happen there.
     */
    protected Handler chatHandler;
    /** The member sessions that connectStatusListener was added to on resume. */
    private ArrayList<ControlSession> memberSessions = new ArrayList<ControlSession>();

    private void sendMessage(EditText chatBox)
    {
        try
        {
            // Blank text sends nothing, and the box is cleared only after sendMessage returns, so
            // text that failed to send stays for another try.
            if (!chatBox.getText().toString().equals(""))
            {
                chat.sendMessage(chatBox.getText().toString());
                chatBox.setText("");
            }

        }
        catch (CoreMissingException e)
        {
            Log.e("ChatFragment", "Exception sending message", e.getStackTrace());
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
    {
        ViewGroup contentView =
                (ViewGroup) inflater.inflate(R.layout.fragment_chat, null, false);

        chatHandler = new Handler();

        messageList = (ListView) contentView.findViewById(R.id.chatMessageList);

        final EditText chatBox = (EditText) contentView.findViewById(R.id.chatBox);

        messageList.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                hideKeyboard();
                // Returning false lets the list still scroll on the same touch after the keyboard
                // is hidden.
                return false;
            }
        });
        
        // Replaces the whole input type with only the no-suggestions flag.
        chatBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        chatBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId==EditorInfo.IME_ACTION_SEND && v.getText().toString().length()>=1)
                {
                    sendMessage((EditText)v);
                }
                // Every editor action is consumed, including ones that send nothing because the
                // box is empty or the action is not send.
                return true;
            }
        });

        Button sendButton = (Button) contentView.findViewById(R.id.send);

        if (sendButton != null)
        {
            sendButton.setText(getResources().getString(R.string.send));

            sendButton.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Sends on finger-up only; returning true consumes every touch event, so the
                    // button's own click handling never runs.
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        sendMessage(chatBox);
                    }

                    return true;
                }
            });
        }

        return contentView;
    }

    public void leaveChat()
    {
        try
        {
            // Removes this student's own control session from the chat before disconnecting;
            // hiding the keyboard and navigating up happen even when the core throws.
            chat.ejectSession(NativeService.getControlSession().getToken());
            chat.disconnect();
        }
        catch (CoreMissingException e)
        {
            Log.e("ChatFragment", "Exception calling disconnect on ChatContainer",
                    e.getStackTrace());
        }
        hideKeyboard();
        onNavigateUp();
    }

    /**
     * This is attached to every member session while resumed, so any member disconnecting closes
     * this screen.
     */
    Session.ConnectStatusListenable connectStatusListener = new Session.ConnectStatusListenable()
    {
        @Override
        public void onDisconnected(Session session, int reason)
        {
            onNavigateUp();
        }
    };

    @Override
    protected void populateActionBar(ActionBar actionBar)
    {
        super.populateActionBar(actionBar);

        actionBar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_back_white, R.string.back,
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Unlike leaving or a disconnect, which navigate up, back closes the whole
                        // activity without leaving the chat.
                        getActivity().finish();
                    }
                }));

        actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_moreoverflow, null,
                null, new OverflowAdapter.OverflowItem()
                {

                    @Override
                    public void onClick()
                    {
                        leaveChat();
                    }

                    @Override
                    public String getTitle()
                    {
                        return getResources().getString(R.string.leaveChat);
                    }

                    @Override
                    public Drawable getIcon()
                    {
                        return getResources().getDrawable(R.drawable.ic_menu_close_black);
                    }
                }));

        actionBar.setTitle(getResources().getString(R.string.chat));
    }

    Chat.ChatListenable chatListener = new Chat.ChatListenable()
    {
        @Override
        public void addChatElement(Chat chat, final ChatElement element)
        {
            // Before the first resume there is no adapter and the element is not shown live.
            if (adapter != null)
            {
                chatHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The adapter field is read when the runnable runs, so a resume in between
                        // puts the element into the newly built adapter.
                        adapter.addElement(getActivity(), element);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDisconnected(Chat chat)
        {
            // Anything thrown while navigating up is printed and swallowed rather than passed back
            // into the chat's caller.
            try
            {
                onNavigateUp();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // chat is null if the fragment was never resumed; removing an already removed listener
        // here covers destruction without a preceding pause.
        if (chat != null)
        {
            chat.removeListener(chatListener);
        }
    }

    public void onPause()
    {
        super.onPause();
        if (chat != null)
        {
            chat.removeListener(chatListener);
        }
        // Detaches exactly the sessions recorded on resume, then clears the list so the next
        // resume starts empty.
        for (ControlSession memberSession : memberSessions)
        {
            memberSession.removeListener(connectStatusListener);
        }
        memberSessions.clear();
    }

    public void onResume()
    {
        super.onResume();

        // Looked up again on each resume, so a chat that no longer exists is caught here and the
        // activity finishes.
        chat = ChatContainer.getChatFromToken(ClientViewerPanel.getToken(getArguments()));

        if (chat != null)
        {
            // History is copied into a new list, so elements the adapter adds do not change the
            // list the chat returned.
            adapter = new ChatMessageAdapter(getActivity(), new ArrayList<ChatElement>(
                    chat.getHistory()))
            {
                @Override
                public String getJoinFormat()
                {
                    return getResources().getString(R.string.sHasJoined);
                }

                @Override
                public String getLeaveFormat()
                {
                    return getResources().getString(R.string.sHasLeft);
                }

            };

            messageList.setAdapter(adapter);
            // Attached only after the adapter is in place, so the first callbacks find it
            // non-null.
            chat.addListener(chatListener);
            ControlSession tmpSession;
            for (int sessionId : chat.getMembers())
            {
                // Member ids of -1 are skipped; each other id's session gets the disconnect
                // listener and is recorded for removal on pause.
                if (sessionId != -1)
                {
                    tmpSession = ControlSession.getSession(sessionId);
                    tmpSession.addListener(connectStatusListener);
                    memberSessions.add(tmpSession);
                }
            }

        }
        else
        {
            getActivity().finish();
        }
    }
}
