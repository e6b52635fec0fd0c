/*
 * Collects a student name and a room, stores the name on the service's student, signs in, and
 * redirects to ConnectedFragment. On resume, the room input follows the student configuration:
 * free text when no room is set, a spinner when the value contains commas, and a locked field for
 * a single room. Resume also adds a network listener that pause removes, which keeps the Wi-Fi, IP
 * and device-name labels current. The settings overflow item opens settings directly when no
 * password is set, otherwise through the password dialog, whose result comes back with request
 * code 2. Back asks the native service to stop before the default handling.
 */
package com.zalmetix.school.student.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.adapters.OverflowAdapter.OverflowItem;
import com.zalmetix.library.common.service.NativeWrappingService.StopListener;
import com.zalmetix.library.common.ui.NetworkUtils;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.library.view.LabeledEditText;
import com.zalmetix.library.view.LabeledSpinner;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.dialogs.PasswordEntryDialog;
import com.zalmetix.school.student.overlay.ClientViewerPanel;

	/**
	 * Sign in screen: the student enters a name and a room. If a control session already
	 * exists, onResume() redirects to the connected screen.
	 */
	public class SignInFragment extends NativeServiceFragment {
		
		/**
		 * Unlike setStudentName there is no null check here, so this throws if the service or its
		 * student is missing.
		 */
		public static String getDeviceName(Context context){
			return NativeService.getInstance().getStudent().getDeviceName();
		}
		
		public static void setStudentName(Context context, String newName){
			try {
				// A missing service or student is only logged, so the name is silently not stored.
				NativeService.getInstance().getStudent().setName(newName);
			} catch (NullPointerException e) {
				Log.e(e);
			}
		}
		
		private void signIn(String studentName, String classname) {
			// Without a service no sign-in can happen, so the screen closes instead.
			if (NativeService.getInstance() == null) {
				getActivity().finish();
			} else {
				try {
					NativeService.getInstance().getStudent().signIn(studentName, classname);
					// Redirects only when signIn returns without a CoreMissingException. That
					// exception is printed and the user stays on this screen.
					handleRedirect(new Intent(), "", ConnectedFragment.class.getCanonicalName(), false);
				} catch (CoreMissingException e) {
					e.printStackTrace();
				}
			}
		}

		

	                
		/************************************************
		 * 
		 * UI
		 * 
		 ************************************************/
		private LabeledEditText roomField;
		private LabeledSpinner roomSpinner;
		private LabeledEditText nameField;
		private Button signInButton;
		private TextView ipText;
		private TextView wifiText;
		private TextView macText;
		/**
		 * Both callbacks re-read all three labels, since any network change can alter the SSID and
		 * IP.
		 */
		private NativeService.NetworkListener serviceListener = new NativeService.NetworkListener() {
			@Override
			public void onNetworkConnected() {
				refreshDeviceInfo();
			}
			@Override
			public void onNetworkDisconnected() {
				refreshDeviceInfo();
			}
		};
		
		/**
		 * Posted to handler so network callbacks can update the views. The mac field shows
		 * getDeviceName's result.
		 */
		private void refreshDeviceInfo() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					wifiText.setText(NetworkUtils.getWifiSsid(getActivity()));
					ipText.setText(NetworkUtils.getLocalIpAddress(true));
					macText.setText(getDeviceName(getActivity()));
				}
			});
			
		}
		
		private void openPasswordDialog() {
			Intent intent = new Intent(getActivity(), DialogActivity.class);
			intent.setAction(PasswordEntryDialog.class.getCanonicalName());
			
			// Started from the activity with code 2, the code onActivityResult checks for.
			getActivity().startActivityForResult(intent, 2);
		}
		
		@Override
		protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_signin, null);
			
			roomField = (LabeledEditText) rootView.findViewById(R.id.roomEditText);
			roomSpinner = (LabeledSpinner) rootView.findViewById(R.id.roomSpinner);
			
			nameField = (LabeledEditText) rootView.findViewById(R.id.name);
			
			ipText = (TextView) rootView.findViewById(R.id.ip);
			wifiText = (TextView) rootView.findViewById(R.id.wifi);
			macText = (TextView) rootView.findViewById(R.id.mac);
			
			// Prefills the name only on first creation, so a recreated view is not overwritten
			// with the service's name.
			if (savedInstanceState == null) {
				nameField.setText(getStudentName());
			}

			signInButton = (Button) rootView.findViewById(R.id.signInButton);
			signInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean errorFound = false;
					
					String studentName = nameField.getText().toString();
					String classname = "";
					
					// The room comes from whichever input onResume made visible. If neither is
					// visible it stays empty and fails validation.
					if (roomField.getVisibility() == View.VISIBLE) {
						classname = roomField.getText().toString();
					} else if (roomSpinner.getVisibility() == View.VISIBLE) {
						classname = roomSpinner.getSelectedItem().toString();
					}
					
					// Both fields are checked before deciding, so both errors can show at once.
					if (classname.equals("")) {
						roomField.setError(getString(R.string.fieldCannotBeBlank));
						errorFound = true;
					} else {
						roomField.clearError();
					}

					if (studentName.equals("")) {
						nameField.setError(getString(R.string.fieldCannotBeBlank));
						errorFound = true;
					} else {
						nameField.clearError();
					}

					if (!errorFound) {
						// The name is saved to the student before signing in, so it is stored even
						// if sign-in then fails.
						SignInFragment.setStudentName(getActivity(), studentName);
						signIn(studentName, classname);
					}
				}
				
			});
			
			// Visibility is set once, when the view is built, from the flag the diagnostics screen
			// stores.
			if(SecretFragment.isShowMacAddress(getActivity())){
				macText.setVisibility(View.VISIBLE);
			} else {
				macText.setVisibility(View.GONE);
			}
			
			return rootView;
		}

		

	         
		
		public String getStudentName() {
			String studentName = "";
			try {
				// A null anywhere along the chain is caught and gives the empty string.
				studentName = NativeService.getInstance().getStudent().getName();
			} catch (NullPointerException e) {
				Log.e(e);
			}
			
			return studentName;
		}
		
		@Override
		protected void populateActionBar(ActionBar actionBar) {
			super.populateActionBar(actionBar);
			
			actionBar.setTitle(getActivity().getResources().getString(R.string.signIn));
			actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_moreoverflow, null, null, new OverflowItem() {

				@Override
				public void onClick() {
					try {
						// An empty password, compared case-insensitively with "", means settings
						// open without a prompt. This screen finishes after starting settings.
						if (!StudentConfiguration.getInstance(NativeService.getInstance()).getPassword().equalsIgnoreCase("")) {
							openPasswordDialog();
						} else {

							Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
							intent.setAction(ConfigurationFragment.class.getCanonicalName());
							startActivity(intent);

							getActivity().finish();
						}
					} catch (CoreMissingException e) {
						Log.e(e);
					}
				}

				@Override
				public String getTitle() {
					return getResources().getString(R.string.settings);
				}

				@Override
				public Drawable getIcon() {
					return getResources().getDrawable(R.drawable.ic_menu_settings);
				}
			}));
		}
		
		@Override
		public boolean onBack() {
			//run the listener when the service has stopped
			NativeService.requestStop(new StopListener() {
				@Override
				public void onStopped() {
					Log.d("SignInFragment", "native service stopped");
				}
			});
			// Does not wait for the stop listener, which only logs; back handling goes on at once.
			return super.onBack();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {

			if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
				try {
					// Exact, case-sensitive comparison with the configured password. A mismatch
					// shows a toast and reopens the dialog, so the prompt repeats until the
					// password is correct or the dialog returns a result other than OK.
					if (!ClientViewerPanel.getEnteredPassword(intent).equals(StudentConfiguration.getInstance(NativeService.getInstance()).getPassword())) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtil.showToast(getActivity(), R.string.passwordIncorrectPleaseTryAgain, Toast.LENGTH_LONG);
							}
						});
						openPasswordDialog();
					} else {

						Intent settingsIntent = new Intent(getActivity(), SinglePaneActivity.class);
						settingsIntent.setAction(ConfigurationFragment.class.getCanonicalName());
						startActivity(settingsIntent);

						getActivity().finish();
					}
				} catch (CoreMissingException e) {
					Log.e("SignInFragment", e.getMessage());
				}
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			
			// Removed on pause to pair with the add at the end of onResume.
			NativeService service = NativeService.getInstance();
			if(service != null)
				service.removeNetworkListener(serviceListener);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			
			// The superclass may already be finishing the activity when the service or core isn't
			// ready, so stop here.
			if (!isServiceStarted() || isActivityGone())
				return;

			// An existing session means sign-in already happened, so go straight to the connected
			// screen.
			if (NativeService.getControlSession() != null) {
				handleRedirect(new Intent(), "", ConnectedFragment.class.getCanonicalName(), false);
			} else {
				String classnames = "";
				try {
					StudentConfiguration config = StudentConfiguration.getInstance(NativeService.getInstance());
	
					if (config.getRoomMode() == DecaturConstants.kFixedRoom) {
						classnames = config.getRoom();
					} else if (config.getRoomMode() == DecaturConstants.kRoomList) {
						classnames = config.getMultipleRoom();
					}
				} catch (Exception e) {
					// On failure the activity is finished, and classnames stays empty so the
					// free-text branch below still runs.
					e.printStackTrace();
					getActivity().finish();
				}
	
				// E.g. "Lab A,Lab B" gives a two-entry spinner, "Lab A" a disabled field showing
				// it, and an empty value gives free text.
				if (classnames.equals("")) { // Use free text
					roomSpinner.setVisibility(View.GONE);
					roomField.setVisibility(View.VISIBLE);
				} else if (classnames.contains(",")) { // Use spinner
					String[] classesAvailable = classnames.split(",");
	
					roomField.setVisibility(View.GONE);
					roomSpinner.setVisibility(View.VISIBLE);
	
					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classesAvailable);
					arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					roomSpinner.setAdapter(arrayAdapter);
				} else { // Use fixed name, non-changeable
					roomSpinner.setVisibility(View.GONE);
					roomField.setVisibility(View.VISIBLE);
	
					roomField.setText(classnames);
					// A single configured room cannot be edited.
					roomField.setEnabled(false);
				}
				
				refreshDeviceInfo();
				
				// Fetched again because it may be gone since the check at the start of this
				// method.
				NativeService service = NativeService.getInstance();
				if(service != null)
					service.addNetworkListener(serviceListener);
			}
		}

	}
