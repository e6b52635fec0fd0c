/*
 * Runs the student's main screen while connected to a class session: it shows the class title,
 * objectives and outcome, the name, room, teacher and reward count in the action bar, device
 * network details, unread-message and file badges, and the chat, help and sign-out buttons. The
 * views and action bar items are created first, then onStart binds the current control session and
 * registers listeners on the student, inbox, chat, file explorer, service network state and update
 * checks, and onStop removes them. Every listener callback posts its view change through the
 * shared handler. onDisconnect resets the screen and unbinds the session and inbox.
 */
package com.zalmetix.school.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.appverify.SignedAppUtils;
import com.zalmetix.appverify.ResponseListener;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Chat;
import com.zalmetix.decatur.object.ChatContainer;
import com.zalmetix.decatur.object.ControlSession;
import com.zalmetix.decatur.object.FileExplorer;
import com.zalmetix.decatur.object.MessageInbox;
import com.zalmetix.decatur.object.Student;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.actionbar.ActionBarRewardItem;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.ui.NetworkUtils;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.library.view.LabeledTextView;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.dialogs.SignOutConfirmDialog;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.overlay.Notifications;
import com.zalmetix.school.student.service.NativeService;

/**
 * The class registers itself as the inbox, student, help-request and connection-state listener, so
 * callbacks from all four arrive through the overridden on... methods below.
 */
public class ConnectedFragment extends SessionContentFragment implements MessageInbox.MessageInboxListenable, Student.StudentListenable
{	
	//	views (non-panel layout only)
	private LabeledTextView classTitleView;
	private LabeledTextView classObjectivesView;
	private LabeledTextView classOutcomeView;
	private TextView ipAddressView;
	private TextView wifiView;
	private TextView macAddressView;
	private View updateAvailableView;

	public View helpButton;
	public View chatButton;
	public View signOutButton;
	public View readMessageButton;
	public View fileTransferButton;
	private TextView nameLabel;
	private TextView roomLabel;
	private TextView teacherLabel;
	private TextView helpText;
	private TextView unreadMessageView;
	private TextView filesTextView;
	private TextView disconnectDialogView;
	/**
	 * The chat found for the bound session's token in bindSession, or null; onStop uses it to
	 * detach chatListener, and the chat button opens it when set or asks the session to start one
	 * when null.
	 */
	private Chat activeChat;

	
	//	action bar items (non-panel layout only)
	private ActionBarButton nameInfoItem, roomInfoItem;
	private ActionBarButton tutorInfoItem;
	private ActionBarRewardItem rewardInfoItem;
	
	//	listeners
	private Chat.ChatListenable chatListener = new Chat.ChatListenable()
	{
		@Override
		public void onDisconnected(Chat chat)
		{
			// Switches the chat button back to the plain background when the chat ends; the post
			// moves the change onto the handler's thread, and nothing happens if there is no
			// handler.
			if(handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						chatButton.setBackgroundResource(R.drawable.selector_transparent);
					}
				});
			}
		}
	};
	/**
	 * Network connect and disconnect both just re-read the Wi-Fi name, IP address and device name
	 * through updateDeviceInfo.
	 */
	private NativeService.NetworkListener serviceListener = new NativeService.NetworkListener()
	{		
		@Override
		public void onNetworkDisconnected()
		{
			updateDeviceInfo();
		}
		
		@Override
		public void onNetworkConnected()
		{
			updateDeviceInfo();
		}
	};
	/**
	 * Any response from SignedAppUtils re-checks whether the add-on update banner should show; the
	 * response text itself is ignored.
	 */
	private ResponseListener networkListener = new ResponseListener()
	{	
		@Override
		public void onResponse(String response)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					updateUpdateBanner();
				}
			});
		}
	};
		
	/**
	 * Adds, changes and deletes all refresh the file badge; renames do nothing because they leave
	 * the count unchanged.
	 */
	private FileExplorer.FileExplorerListener fileExplorerListener = new FileExplorer.FileExplorerListener()
	{		
		@Override
		public void onRenamed(int index)
		{
		}
		
		@Override
		public void onDeleted(int index)
		{
			updateFileCount();
		}
		
		@Override
		public void onChanged(int index)
		{
			updateFileCount();
		}
		
		@Override
		public void onAdded(int index)
		{
			updateFileCount();
		}

		// Re-reads the count from the service's current file explorer on the handler thread rather
		// than tracking the index arguments, so it always shows the live total.
		void updateFileCount()
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					FileExplorer fe = NativeService.getInstance().getFileExplorer();
					if(fe != null)
					{
						try
						{
							// For example, 3 files sets the badge text to "3" and shows it, while
							// 0 hides the badge entirely instead of showing "0".
							if(fe.getCount() == 0)
							{
								filesTextView.setVisibility(View.GONE);
							}
							else
							{
								filesTextView.setText(String.valueOf(fe.getCount()));
								filesTextView.setVisibility(View.VISIBLE);								
							}
						}
						catch(CoreMissingException e)
						{
							Log.e(e);
						}
					}
				}
			});	
		}
	};
	
	/**
	 * Inflates the layout and, in the full-screen layout, looks up each view and wires its click
	 * handler; the fields set here are used without null checks by the listeners and bindSession,
	 * so those must run after this.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) 
	{
		View root = inflater.inflate(R.layout.fragment_connected, null);
		
		if(!isPanelLayout())
		{
			ipAddressView = (TextView) root.findViewById(R.id.ip);
			wifiView = (TextView) root.findViewById(R.id.wifi);
			macAddressView = (TextView) root.findViewById(R.id.mac);

			chatButton = root.findViewById(R.id.chatButton);
			helpButton = root.findViewById(R.id.helpButton);
			signOutButton = root.findViewById(R.id.signOutButton);
			readMessageButton = root.findViewById(R.id.readMessageButton);
			fileTransferButton = root.findViewById(R.id.fileTransferButton);
			unreadMessageView = (TextView) root.findViewById(R.id.unreadMessageTextView);
			helpText = (TextView) helpButton.findViewById(R.id.helpText);
			disconnectDialogView = (TextView) root.findViewById(R.id.disconnectDialogTextView);
			filesTextView = (TextView) root.findViewById(R.id.filesTextView);
			classTitleView = (LabeledTextView) root.findViewById(R.id.classTitle);
			classObjectivesView = (LabeledTextView) root.findViewById(R.id.classObjectives);
			classOutcomeView = (LabeledTextView) root.findViewById(R.id.classOutcome);
			
			updateAvailableView = root.findViewById(R.id.updateAvailable);
			updateAvailableView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					SplashActivity.showDownloadDialog(getActivity());
				}
			});
			
			signOutButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					showSignOutDialog();
				}
			});			

			// The macAddressView line is shown only when the SecretFragment setting allows it;
			// updateDeviceInfo fills it either way.
			if(SecretFragment.isShowMacAddress(getActivity()))
			{
				macAddressView.setVisibility(View.VISIBLE);
			}
			else
			{
				macAddressView.setVisibility(View.GONE);
			}
			
			readMessageButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
					intent.setAction(InboxFragment.class.getCanonicalName());
					startActivity(intent);
				}
			});

			fileTransferButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
					intent.setAction(FileExplorerFragment.class.getCanonicalName());
					startActivity(intent);
				}
			});
			
			chatButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// With an active chat the button opens ChatFragment for that chat's token;
					// otherwise it only sends a start-chat request, and the button turns green
					// later when bindSession finds the chat.
					if(activeChat != null)
					{
						Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
						intent.setAction(ChatFragment.class.getCanonicalName());
						intent.putExtras(ClientViewerPanel.createTokenBundle(activeChat.getToken()));
						startActivity(intent);
					}
					else
					{
						try 
						{
							if(NativeService.getControlSession() != null)
							{
								NativeService.getControlSession().requestStartChat();
							}
						} 
						catch (CoreMissingException e) 
						{
							Log.e(e);
						}
					}
				}
			});
			
			helpButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// The same button toggles: while a help request is pending it cancels it,
					// otherwise it sends one; the label and colour follow through
					// onHelpRequestChange.
					if(hasControlSession())
					{
						try
						{
							if(getSession().isRequestingHelp())
							{
								getSession().cancelHelpRequest();
							}
							else
							{
								getSession().sendHelpRequest();
							}			
						}
						catch(SessionUnavailableException a)
						{
							Log.e(a);
						}
					}
				}
			});
		}
		
		return root;
	}
	
	/**
	 * The action bar items start with "-" placeholders and are disabled, so they act as labels
	 * rather than buttons; createActionBarView later pulls the text views out of them.
	 */
	@Override
	protected void populateActionBar(ActionBar bar)
	{
		super.populateActionBar(bar);
		
		if(!isPanelLayout())
		{
			nameInfoItem = new ActionBarButton(R.drawable.ic_icon_name, "-", null);
			roomInfoItem = new ActionBarButton(R.drawable.ic_icon_room, "-", null);
			tutorInfoItem = new ActionBarButton(R.drawable.ic_icon_tutor, "-", null);
			rewardInfoItem = new ActionBarRewardItem(R.drawable.ic_menu_reward, "", null);
			
			bar.addLeftItem(nameInfoItem);
			bar.addLeftItem(rewardInfoItem);
			bar.addCenterItem(roomInfoItem);		
			bar.addRightItem(tutorInfoItem);
			
			bar.setItemsEnabled(false);
		}
	}
	
	/**
	 * When a redirect targets this screen and no session is bound yet, it binds the service's
	 * current control session so the screen fills in without waiting for onStart.
	 */
	@Override
	protected boolean handleRedirect(Intent intent, String action, String className, boolean panelLayout)
	{
		boolean res = super.handleRedirect(intent, action, className, panelLayout);
		
		if(session == null && className.equals(getClass().getCanonicalName()))
		{
			if(NativeService.getControlSession() != null)
			{
				bindSession(NativeService.getControlSession());
			}
		}
		
		return res;
	}
	
	/**
	 * Keeps the name, room and teacher TextViews from the action bar items; onResume and
	 * bindSession write to these labels directly.
	 */
	@Override
	protected void createActionBarView(ActionBar bar)
	{
		super.createActionBarView(bar);
		
		if(!isPanelLayout())
		{
			try
			{
				// The items used here are created in populateActionBar; if any is missing, the
				// NullPointerException is logged and the labels stay null.
				if(isActivityFinishing() == false && getActivity() != null)
				{
					nameLabel = (TextView) nameInfoItem.createView(getActivity(), (ViewGroup) rootView).findViewById(R.id.label);
					roomLabel = (TextView) roomInfoItem.createView(getActivity(), (ViewGroup) rootView).findViewById(R.id.label);
					teacherLabel = (TextView) tutorInfoItem.createView(getActivity(), (ViewGroup) rootView).findViewById(R.id.label);				
				}
				else
				{
					Log.e("ConnectedFragment", "Activity is finishing " + isActivityFinishing() + " or activity is " + getActivity());
				}
			}
			catch(NullPointerException e)
			{
				Log.e(e);
			}
		}
	}
	
	/**
	 * Always consumes the back press. The sign-out dialog shows unless an auto sign-in config
	 * exists and auto-start is on; in that case back does nothing.
	 */
	@Override
	public boolean onBack()
	{
		if(NativeService.getAutoSignInConfig() == null || NativeService.isAutoStart() == false)
		{
			showSignOutDialog();
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 3 matches the code showSignOutDialog passes, so a confirmed sign-out dialog
		// leads to performSignOut.
		if(requestCode == 3 && resultCode == Activity.RESULT_OK)
		{
			performSignOut();
		}
	}
	
	/**
	 * Binds the screen to a session: stores it, attaches the service's inbox, refreshes every view
	 * from the current student values, enables the buttons, then registers as listener. It does
	 * nothing further when the session or the service instance is null.
	 */
	private void bindSession(ControlSession session)
	{		
		if(getActivity() != null)
		{
			Notifications.refreshNotifications(getActivity());
		}
		
		if(session != null)
		{
			setSession(session);
			
			if(NativeService.getInstance() != null)
			{
				setInbox(NativeService.getInstance().getStudentInbox());
				// The -1 arguments are placeholders; the handler ignores them and reads the count
				// from the inbox just set.
				onMessageCountChanged(-1, -1);
				onHelpRequestChange(session.isRequestingHelp());
	
				readMessageButton.setEnabled(true);
				chatButton.setEnabled(true);
				helpButton.setEnabled(true);
				disconnectDialogView.setVisibility(View.GONE);
	
				nameLabel.setText(getStudent().getName());
				onTeacherUpdated(getStudent().getTeacher());
				onRoomUpdated(getStudent().getRoom());
				onClassTitleUpdated(getStudent().getClassName());
				onObjectivesUpdated(getStudent().getObjectives());
				onOutcomeUpdated(getStudent().getOutcome());
				onRewardsUpdated(getStudent().getRewards());
				session.addHelpRequestListener(this);
				session.addConnectionStateListener(this);
				getInbox().addListener(this);
					
				try
				{
					// A green chat button marks a chat already open for this session's token; a
					// NullPointerException during this lookup is only logged.
					activeChat = ChatContainer.getChatForSession(session.getToken());
	
					if(activeChat != null)
					{
						activeChat.addListener(chatListener);
						chatButton.setBackgroundResource(R.drawable.selector_transparent_green);
					}
					else
					{
						chatButton.setBackgroundResource(R.drawable.selector_transparent);
					}
				}
				catch(NullPointerException e)
				{
					Log.e(e);
				}
				
				updateSignOutButton();
			}
		}
	}

	/**
	 * Starts the confirm dialog from the activity with request code 3; the answer comes back
	 * through onActivityResult.
	 */
	private void showSignOutDialog()
	{
		Intent intent = new Intent(getActivity(), DialogActivity.class);
		intent.setAction(SignOutConfirmDialog.class.getCanonicalName());
		getActivity().startActivityForResult(intent, 3);
	}
	
	/**
	 * Signs the student out and leaves the screen, unless a file transfer is running, in which
	 * case it only shows a long toast and the student stays signed in.
	 */
	private void performSignOut()
	{
		// Each step of the chain is null-checked, so a missing service or file explorer counts as
		// no active transfer.
		if(NativeService.getInstance() != null && NativeService.getInstance().getFileExplorer() != null && NativeService.getInstance().getFileExplorer().isFileTransferActive())
		{
			ToastUtil.showToast(getActivity(), R.string.fileTransferProcessingPleaseWait, Toast.LENGTH_LONG);
		}
		else
		{			
			try
			{
				if(getSession() != null)
				{
					// Any pending help request is cancelled before signing out; a failure here is
					// logged and does not stop the sign-out.
					getSession().cancelHelpRequest();
				}
			}
			catch(Exception e)
			{
				Log.e("ConnectedFragment", "Exception cancelling help request: " + e.getMessage(), e);
			}
			
			if(NativeService.getInstance() != null)
			{
				try 
				{
					getStudent().signOut();
				}
				catch (CoreMissingException e) 
				{
					e.printStackTrace();
				}			
			}
			
			// When this activity is the task root there is nothing to return to, so the sign-in
			// screen is opened; otherwise finishing the activity goes back to the previous one.
			if(getActivity().isTaskRoot())
			{
				Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
				intent.setAction(SignInFragment.class.getCanonicalName());
				startActivity(intent);
			}
			else
			{
				getActivity().finish();
			}
		}
	}
	
	/**
	 * The button is enabled only while the student reports being signed in; with no student it
	 * keeps its current state.
	 */
	private void updateSignOutButton()
	{
		if(getStudent() != null)
		{
			signOutButton.setEnabled(getStudent().isSignedIn());
		}
	}
	
	/**
	 * An empty or null title hides the view instead of showing a blank row; onDisconnect passes ""
	 * to hide it.
	 */
	@Override
	public void onClassTitleUpdated(String classTitle)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(classTitle == null || classTitle.equals(""))
					{
						classTitleView.setVisibility(View.GONE);
					}
					else
					{
						classTitleView.setVisibility(View.VISIBLE);
						classTitleView.setText(classTitle);
					}
				}
			});
		}
	}

	/**
	 * Runs on the handler thread: it either closes the screen or resets it to a disconnected state
	 * with the buttons disabled and the disconnect notice shown.
	 */
	@Override
	public void onDisconnect(ControlSession session)
	{
		if(handler != null)
		{
			handler.post(new Runnable() 
			{							
				@Override
				public void run() 
				{
					if(getActivity() != null)
					{
						Notifications.refreshNotifications(getActivity());
					}
					
					//	If not connected for any reason, and don't have a room assigned, close this screen
					try
					{
						// A student with an empty room has nothing to show while disconnected, so
						// the activity finishes; an exception here, such as a null room, is logged
						// and the reset goes ahead.
						if(getStudent() != null && getStudent().getRoom().equals(""))
						{
							Log.e(getClass().getSimpleName(), "Not connected & no room value. Exiting.");
							getActivity().finish();
							return;
						}
					}
					catch(Exception e)
					{
						Log.e(e);
					}
					
					// Passing empty values hides the class fields and resets help and rewards;
					// onTeacherUpdated("") may still show the service tutor's name.
					onHelpRequestChange(false);
					onTeacherUpdated("");
					onClassTitleUpdated("");
					onObjectivesUpdated("");
					onOutcomeUpdated("");
					onRewardsUpdated(0);
					
					readMessageButton.setEnabled(false);
					chatButton.setEnabled(false);
					helpButton.setEnabled(false);
					disconnectDialogView.setVisibility(View.VISIBLE);
					
					// The session and inbox are cleared after the views are reset, and this screen
					// stops listening to them; the following refresh then sees no inbox and hides
					// the message badge.
					if(ConnectedFragment.this.session != null)
					{
						ConnectedFragment.this.session.removeHelpRequestListener(ConnectedFragment.this);
						ConnectedFragment.this.session.removeConnectionStateListener(ConnectedFragment.this);
					}
					if(getInbox() != null)
					{
						getInbox().removeListener(ConnectedFragment.this);
					}
					setSession(null);
					setInbox(null);
					onMessageCountChanged(-1, -1);
					updateSignOutButton();
				}
			});
		}
	}

	/**
	 * The superclass is told first; the label and background change afterwards on the handler
	 * thread, red with the cancel text while requesting, plain with the request text otherwise.
	 */
	@Override
	public void onHelpRequestChange(final boolean requesting)
	{
		super.onHelpRequestChange(requesting);
		
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					try
					{
						if(requesting)
						{
							helpText.setText(getResources().getString(R.string.cancelHelpRequest));
							helpButton.setBackgroundResource(R.drawable.selector_transparent_red);
						}
						else
						{
							helpText.setText(getResources().getString(R.string.requestHelp));
							helpButton.setBackgroundResource(R.drawable.selector_transparent);
						}
					}
					catch(Exception e)
					{
						Log.e(e);
					}
				}
			});
		}
	}

	/**
	 * Both arguments are ignored: the badge shows the inbox's total count, not an unread figure.
	 * For example, 4 messages shows "4", while no inbox or 0 messages hides the badge.
	 */
	@Override
	public void onMessageCountChanged(int unreadCount, int index)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					try
					{
						if(getInbox() != null && getInbox().getCount() > 0)
						{
							unreadMessageView.setText(String.valueOf(getInbox().getCount()));
							unreadMessageView.setVisibility(View.VISIBLE);
						}
						else
						{
							unreadMessageView.setVisibility(View.GONE);
						}
					}
					catch(Exception e)
					{
						Log.e(e);
					}
				}
			});
		}
	}

	/**
	 * Like the class title, null or empty objectives hide the view.
	 */
	@Override
	public void onObjectivesUpdated(final String objectives)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(objectives == null || objectives.isEmpty())
					{
						classObjectivesView.setVisibility(View.GONE);
					}
					else
					{
						classObjectivesView.setVisibility(View.VISIBLE);
						classObjectivesView.setText(objectives);
					}
				}
			});
		}
	}

	/**
	 * Null or empty outcome hides the view.
	 */
	@Override
	public void onOutcomeUpdated(final String outcome)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(outcome == null || outcome.isEmpty())
					{
						classOutcomeView.setVisibility(View.GONE);
					}
					else
					{
						classOutcomeView.setVisibility(View.VISIBLE);
						classOutcomeView.setText(outcome);
					}
				}
			});
		}
	}

	/**
	 * Refreshes the labels each time the screen returns, and closes the screen if the student's
	 * values cannot be read.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	
		// The sign-out button is hidden under the same auto sign-in condition that makes onBack
		// skip the dialog.
		if(NativeService.getAutoSignInConfig() != null && NativeService.isAutoStart())
		{
			signOutButton.setVisibility(View.GONE);
		}
		else
		{
			signOutButton.setVisibility(View.VISIBLE);			
		}
		
		String name, room;
		
		try
		{
			name = getStudent().getName();
			room = getStudent().getRoom();
			
			// A null room becomes "" so the check below and roomLabel treat it like an empty room.
			if(room == null)
			{
				room = "";
			}
		}
		catch(Exception e)
		{
			Log.e("ConnectedFragment", "Error getting room");
			getActivity().finish();
			return;
		}
		
		// Empty room plus no live connection closes the screen; if the session is unavailable the
		// exception is swallowed and the screen stays open with an empty room.
		if(room.equals(""))
		{
			try
			{
				if(getSession().isSessionConnected() == false)
				{
					Log.e(getClass().getSimpleName(), "Not connected & no room value. Exiting.");
					getActivity().finish();
					return;
				}
			}
			catch(SessionUnavailableException a)
			{
			}
		}
				
		nameLabel.setText(name);
		roomLabel.setText(room);
		// The teacher label is reset to "-" here and filled in again only when onTeacherUpdated or
		// bindSession runs.
		teacherLabel.setText("-");
		
		updateUpdateBanner();
		updateDeviceInfo();
	}

	/**
	 * Posts the reward count to the action bar item; onDisconnect resets it with 0.
	 */
	@Override
	public void onRewardsUpdated(final int rewards)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					rewardInfoItem.setCount(rewards);
				}
			});
		}
	}

	/**
	 * Null or empty rooms are ignored, so the last known room stays on the label.
	 */
	@Override
	public void onRoomUpdated(final String room)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(room != null && !room.isEmpty())
					{
						roomLabel.setText(room);
					}
				}
			});
		}
	}

	/**
	 * In the full-screen layout it binds the session and registers all listeners; onStop undoes
	 * each registration.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		if(!isPanelLayout())
		{
			try
			{
				bindSession(getSession());
			}
			catch(SessionUnavailableException e)
			{
				// With no session available, the disconnected state is applied right away; the
				// null argument is not used by onDisconnect.
				onDisconnect(null);
			}
			
			getStudent().addStudentValueUpdatedListener(this);

			SignedAppUtils.addResponseListener(networkListener);
			
			FileExplorer fe = NativeService.getInstance() == null ? null : NativeService.getInstance().getFileExplorer();
			
			if(fe != null)
			{
				fe.addFileExplorerListener(fileExplorerListener);
				// Calling onAdded(-1) just triggers a first badge refresh; the index is unused.
				fileExplorerListener.onAdded(-1);
			}
			
			NativeService ns = NativeService.getInstance();
			
			if(ns != null)
			{
				ns.addNetworkListener(serviceListener);
			}
		}
	}

	/**
	 * Removes each listener added in onStart and bindSession so the detached screen gets no more
	 * callbacks; every removal is guarded against a missing target.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		SignedAppUtils.removeResponseListener(networkListener);		
		
		if(getStudent() != null)
		{
			getStudent().removeStudentValueUpdatedListener(this);
		}
		
		if(getInbox() != null)
		{
			getInbox().removeListener(this);
		}

		if(activeChat != null)
		{
			activeChat.removeListener(chatListener);
		}
		
		FileExplorer fe = NativeService.getInstance() == null ? null : NativeService.getInstance().getFileExplorer();
		
		if(fe != null)
		{
			fe.removeFileExplorerListener(fileExplorerListener);
		}
		
		NativeService ns = NativeService.getInstance();
		
		if(ns != null)
		{
			ns.removeNetworkListener(serviceListener);
		}
	}

	/**
	 * An empty tutor falls back to the service's tutor name; if neither exists the label keeps its
	 * current text.
	 */
	@Override
	public void onTeacherUpdated(final String tutor)
	{
		if(handler != null)
		{
			handler.post(new Runnable()
			{				
				@Override
				public void run()
				{
					if(tutor != null && !tutor.isEmpty())
					{
						teacherLabel.setText(tutor);
					}
					else if(NativeService.getInstance() != null && NativeService.getInstance().getTutor() != null)
					{
						teacherLabel.setText(NativeService.getInstance().getTutor().getName());
					}
				}
			});
		}
	}

	/**
	 * Reads the Wi-Fi name, local IP address and device name fresh on the handler thread each time
	 * network state changes or the screen resumes.
	 */
	private void updateDeviceInfo()
	{	
		handler.post(new Runnable() 
		{							
			@Override
			public void run() 
			{
				wifiView.setText(NetworkUtils.getWifiSsid(getActivity()));
				ipAddressView.setText(NetworkUtils.getLocalIpAddress(true));
				macAddressView.setText(SignInFragment.getDeviceName(getActivity()));
			}
		});
	}
	
	/**
	 * Shows the update banner only while SignedAppUtils reports an add-on install is needed;
	 * tapping it opens the download dialog set up in createContentView.
	 */
	private void updateUpdateBanner()
	{
		if(SignedAppUtils.needsAddonInstall(getActivity()))
		{
			updateAvailableView.setVisibility(View.VISIBLE);
		}
		else
		{
			updateAvailableView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Whether this screen is shown as a panel. Every host in this app opens it as a full screen,
	 * so it never is.
	 */
	private boolean isPanelLayout()
	{
		return false;
	}
}
