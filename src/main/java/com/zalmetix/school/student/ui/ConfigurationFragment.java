/*
 * Runs the student settings screen and keeps an edited StudentConfiguration in step with its
 * widgets. createContentView builds a fresh configuration from the running NativeService and
 * copies it into the widgets through loadConfiguration. onResume then attaches listeners that
 * write every edit back into that object, and each edit calls updateSaveState, which compares the
 * object with StudentConfiguration.getInstance to enable or disable saving. Saving checks the
 * port, persists the configuration, stops the service and relaunches the splash screen. Password,
 * security key and gateway key come back from a dialog activity under request codes 1, 4 and 5 and
 * are handled in onActivityResult.
 */
package com.zalmetix.school.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.appverify.SignedAppUtils;
import com.zalmetix.appverify.WebServiceUtils;
import com.zalmetix.decatur.DecaturConstants;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.StudentConfiguration;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.library.common.service.NativeWrappingService;
import com.zalmetix.library.common.ui.NumberRangeWatcher;
import com.zalmetix.library.common.ui.PortChecker;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.library.view.LabeledCheckBox;
import com.zalmetix.library.view.LabeledEditText;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.dialogs.PasswordSetupDialog;
import com.zalmetix.school.student.overlay.ClientViewerPanel;
import com.zalmetix.school.student.service.NativeService;

import java.io.File;

public class ConfigurationFragment extends NativeServiceFragment {

    private RadioButton singleRoomRadio;
    private RadioButton multipleRoomRadio;
    private RadioButton roamingRadio;
    /**
     * The configuration being edited, which differs from the stored one until save runs. Because
     * the field is static, a fragment recreated with saved state reuses the object left by the
     * previous instance; createContentView builds a new one only when there is no saved state.
     */
    static StudentConfiguration configuration;
    LabeledEditText singleRoomEdit;
    LabeledEditText multipleRoomEdit;

    private LabeledCheckBox autoStartCheckBox;
    private LabeledCheckBox useGatewayCheckBox;
    LabeledEditText gatewayAddressEdit;
    LabeledEditText gatewayKeyEdit;
    private Button setGatewayKeyButton;

    LabeledEditText multicastAddressEdit;
    LabeledEditText portEdit;
    LabeledEditText passwordEdit;
    LabeledEditText securityKeyEdit;
    /**
     * Shared by the port watcher, which only clears the error when the port is valid, and by the
     * save action, which refuses to save an invalid port.
     */
    PortChecker portValidator;

    /**
     * Null until populateActionBar creates it, which is why updateSaveState checks it before
     * touching the save controls.
     */
    private ActionBarButton saveItem;
    private View saveView;
    private View updateAvailableView;

    /**
     * Posts the refresh through handler rather than changing updateAvailableView inside the
     * callback itself. It is added in onResume and removed in onPause, so only a resumed fragment
     * reacts to responses.
     */
    private WebServiceUtils.ResponseListener networkListener = new WebServiceUtils.ResponseListener() {
        @Override
        public void onResponse(String response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshUpdateAvailable();
                }
            });
        }
    };

    /**
     * Unchecks the other two radios by hand, enables only the edit field that matches the chosen
     * mode and records the mode in configuration. Any id other than the single or multiple radio
     * falls through to roaming, which disables both fields and sets kManualRoom. The
     * setChecked(false) calls reach RoomModeListener with isChecked false, so they start no
     * further mode changes.
     */
    private void selectRoomMode(int id) {
        if (id == R.id.singleRoomRadio) {
            multipleRoomRadio.setChecked(false);
            roamingRadio.setChecked(false);
            singleRoomEdit.setEnabled(true);
            multipleRoomEdit.setEnabled(false);
            singleRoomEdit.requestFocus();
            configuration.setRoomMode(DecaturConstants.kFixedRoom);
        } else if (id == R.id.multipleRoomRadio) {
            singleRoomRadio.setChecked(false);
            roamingRadio.setChecked(false);
            singleRoomEdit.setEnabled(false);
            multipleRoomEdit.setEnabled(true);
            multipleRoomEdit.requestFocus();
            configuration.setRoomMode(DecaturConstants.kRoomList);
        } else { // default to roaming radio
            singleRoomRadio.setChecked(false);
            multipleRoomRadio.setChecked(false);
            singleRoomEdit.setEnabled(false);
            multipleRoomEdit.setEnabled(false);
            configuration.setRoomMode(DecaturConstants.kManualRoom);
        }

    }

    /**
     * Only reacts when a radio becomes checked, and posts the work so selectRoomMode runs after
     * the current check-change callback returns. Unchecks made by selectRoomMode arrive with
     * isChecked false and are ignored, which keeps the three radios from triggering each other in
     * a loop.
     */
    private class RoomModeListener implements RadioButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if( isChecked ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectRoomMode(buttonView.getId());
                        updateSaveState();
                    }
                });
            }
        }
    }

    /**
     * Toggles the gateway address field and the button that opens the gateway key dialog,
     * following the use-gateway checkbox.
     */
    private void setGatewayEnabled(boolean enabled) {
        gatewayAddressEdit.setEnabled(enabled);
        setGatewayKeyButton.setEnabled(enabled);
    }

    /**
     * Shows the banner when SignedAppUtils reports that an add-on install is needed and hides it
     * otherwise; tapping the banner opens the download dialog.
     */
    final void refreshUpdateAvailable() {
        if (SignedAppUtils.needsAddonInstall(getActivity()))
            updateAvailableView.setVisibility(View.VISIBLE);
        else
            updateAvailableView.setVisibility(View.GONE);
    }

    /**
     * Wires each widget to its field in configuration, and each listener ends with updateSaveState
     * so the save control tracks every edit. loadConfiguration runs in createContentView before
     * onResume calls this, so filling the widgets does not write back into configuration. Later
     * setText calls, such as those in onActivityResult, do pass through these watchers.
     */
    private void registerListeners() {
        useGatewayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setUseGateway(isChecked);
                setGatewayEnabled(isChecked);
                updateSaveState();
            }
        });
        autoStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuration.setAutoStart(isChecked);
                updateSaveState();
            }
        });
        gatewayAddressEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setGatewayAddress(gatewayAddressEdit.getText().toString());
                updateSaveState();
            }
        });
        gatewayKeyEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setGatewayKey(gatewayKeyEdit.getText().toString());
                updateSaveState();
            }
        });
        singleRoomEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Removes the first comma found. Deleting from s fires afterTextChanged again for
                // the new text, so any further commas are removed one per pass: pasting "1,2,3"
                // gives "12,3", and the nested call then gives "123".
                if (s.toString().contains(",")) {
                    s.delete(s.toString().indexOf(","), s.toString().indexOf(",") + 1);
                }
                configuration.setRoom(singleRoomEdit.getText().toString());
                updateSaveState();
            }
        });
        multipleRoomEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setMultipleRoom(multipleRoomEdit.getText().toString());
                updateSaveState();
            }
        });
        // The NumberRangeWatcher is given the maxPort resource as its upper bound; the second
        // watcher then handles validation and storing.
        portEdit.addTextChangedListener(new NumberRangeWatcher(portEdit.getEditText(), getResources().getInteger(R.integer.maxPort)));
        portEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String port = portEdit.getText().toString();
                // An empty field changes nothing, so configuration keeps the last port it had and
                // the save state is not recomputed. A valid port clears any error; an invalid one
                // keeps the error that the save action set, but it is still stored so
                // updateSaveState can compare it.
                if (!port.isEmpty()) {
                    if (portValidator.isPortValid(Integer.parseInt(port))) {
                        portEdit.clearError();
                    }
                    configuration.setDefaultPort(Integer.parseInt(portEdit.getText().toString()));
                    updateSaveState();
                }
            }
        });
        multicastAddressEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setMulticastAddress(multicastAddressEdit.getText().toString());
                updateSaveState();
            }
        });
        passwordEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setPassword(passwordEdit.getText().toString());
                updateSaveState();
            }
        });
        securityKeyEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                configuration.setSecurityKey(securityKeyEdit.getText().toString());
                updateSaveState();
            }
        });
        singleRoomRadio.setOnCheckedChangeListener(new RoomModeListener());
        multipleRoomRadio.setOnCheckedChangeListener(new RoomModeListener());
        roamingRadio.setOnCheckedChangeListener(new RoomModeListener());
    }

    /**
     * A no-op TextWatcher, so the anonymous watchers above only need to override afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty implementation
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // empty implementation
        }
        @Override
        public void afterTextChanged(Editable s) {
            // empty implementation
        }
    }

    /**
     * Compares the edited configuration with the one StudentConfiguration.getInstance returns for
     * the service. When they are equal the save view is disabled and labelled "Save"; otherwise it
     * is enabled and labelled "Save*". For example, changing the port and then typing the original
     * value back makes them equal again and turns saving off. Without an activity, saveItem or
     * running service, nothing changes, and a CoreMissingException is logged and leaves the
     * controls as they were.
     */
    final void updateSaveState() {
        if (getActivity() != null &&
            saveItem != null &&
            NativeService.getInstance() != null) {
            try {
                if (configuration.equals(StudentConfiguration.getInstance(NativeService.getInstance()))) {
                    saveView.setEnabled(false);
                    saveItem.setLabelText(getResources().getString(R.string.save));
                } else {
                    saveView.setEnabled(true);
                    saveItem.setLabelText(getResources().getString(R.string.save) + "*");
                }
            } catch (CoreMissingException e) {
                Log.e(e);
            }
        }
    }

    /**
     * Checking a radio here does not uncheck the others, because the radio listeners are not
     * registered yet; onLayoutFinished later applies selectRoomMode. setGatewayEnabled is called
     * directly for the same reason, since the checkbox listener that would do it is not attached
     * yet.
     */
    private void loadConfiguration() {
        if (configuration.getRoomMode() == DecaturConstants.kFixedRoom)
            singleRoomRadio.setChecked(true);
        else if (configuration.getRoomMode() == DecaturConstants.kRoomList)
            multipleRoomRadio.setChecked(true);
        else
            roamingRadio.setChecked(true);

        singleRoomEdit.setText(configuration.getRoom());
        multipleRoomEdit.setText(configuration.getMultipleRoom());
        portEdit.setText(String.valueOf(configuration.getDefaultPort()));
        multicastAddressEdit.setText((configuration.getMulticastAddress()));
        passwordEdit.setText((configuration.getPassword()));
        autoStartCheckBox.setChecked(configuration.getAutoStart());
        useGatewayCheckBox.setChecked(configuration.usesGateway());
        setGatewayEnabled(configuration.usesGateway());
        gatewayAddressEdit.setText(configuration.getGatewayAddress());
        gatewayKeyEdit.setText(configuration.getGatewayKey());
        securityKeyEdit.setText(configuration.getSecurityKey());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle saveInstanceState) {
        View v = inflater.inflate(R.layout.fragment_configuration, null);

        singleRoomRadio = (RadioButton) v.findViewById(R.id.singleRoomRadio);
        multipleRoomRadio = (RadioButton) v.findViewById(R.id.multipleRoomRadio);
        roamingRadio = (RadioButton) v.findViewById(R.id.roamingRadio);
        autoStartCheckBox = (LabeledCheckBox) v.findViewById(R.id.autoStart);
        useGatewayCheckBox = (LabeledCheckBox) v.findViewById(R.id.useGatewayCheckbox);
        gatewayAddressEdit = (LabeledEditText) v.findViewById(R.id.gatewayAddressEditText);
        gatewayKeyEdit = (LabeledEditText) v.findViewById(R.id.gatewayKeyEditText);
        singleRoomEdit = (LabeledEditText) v.findViewById(R.id.singleRoomEditText);
        multipleRoomEdit = (LabeledEditText) v.findViewById(R.id.multipleRoomEditText);
        multicastAddressEdit = (LabeledEditText) v.findViewById(R.id.multicastAddress);
        portEdit = (LabeledEditText) v.findViewById(R.id.port);
        passwordEdit = (LabeledEditText) v.findViewById(R.id.passwordEditText);
        securityKeyEdit = (LabeledEditText) v.findViewById(R.id.securityKey);
        setGatewayKeyButton = (Button) v.findViewById(R.id.setGatewayKey);
        Button passwordButton = (Button) v.findViewById(R.id.changeButton);
        Button securityButton = (Button) v.findViewById(R.id.setSecurityKey);

        // Port validation is built against the host activity.
        portValidator = new PortChecker(getActivity());

        // The first tap starts a thread that resets clickCount and thread after 5000 ms. The
        // seventh tap within that window opens SecretFragment in a SinglePaneActivity: seven quick
        // taps open it, while four taps and a pause start counting again from zero. Only the
        // seventh tap opens it, so taps eight and later in the same window do nothing. Both fields
        // are volatile because the background thread also writes them.
        v.findViewById(R.id.version).setOnClickListener(new View.OnClickListener() {
            volatile int clickCount = 0;
            volatile Thread thread;

            @Override
            public void onClick(View v) {
                if (thread == null) {
                    thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(5000);
                                clickCount = 0;
                                thread = null;
                            } catch (Exception ignored) {
                            }
                        }
                    };

                    thread.start();
                }

                clickCount++;

                if (clickCount == 7) {
                    // start secret details screen
                    Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
                    intent.setAction(SecretFragment.class.getCanonicalName());
                    getActivity().startActivity(intent);
                }
            }
        });

        updateAvailableView = v.findViewById(R.id.updateAvailable);
        updateAvailableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.showDownloadDialog(getActivity());
            }
        });

        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        gatewayKeyEdit.setTransformationMethod(new PasswordTransformationMethod());

        // Each of the three key buttons opens PasswordSetupDialog through DialogActivity and
        // passes its request code both as an extra and to startActivityForResult. onActivityResult
        // uses code 1 to fill passwordEdit, 4 to fill securityKeyEdit and 5 to fill
        // gatewayKeyEdit.
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ConfigurationFragment.this.getActivity(), DialogActivity.class);
                intent.setAction(PasswordSetupDialog.class.getCanonicalName());
                intent.putExtra("REQUEST_CODE", 1);
                ConfigurationFragment.this.getActivity().startActivityForResult(intent, 1);
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigurationFragment.this.getActivity(), DialogActivity.class);
                intent.setAction(PasswordSetupDialog.class.getCanonicalName());
                intent.putExtra("REQUEST_CODE", 4);
                ConfigurationFragment.this.getActivity().startActivityForResult(intent, 4);
            }
        });
        setGatewayKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigurationFragment.this.getActivity(), DialogActivity.class);
                intent.setAction(PasswordSetupDialog.class.getCanonicalName());
                intent.putExtra("REQUEST_CODE", 5);

                ConfigurationFragment.this.getActivity().startActivityForResult(intent, 5);
            }
        });

        // On first creation, saving starts disabled and a new configuration is read from the
        // service and shown. If CoreMissingException is thrown, the widgets are not filled. On
        // recreation the static configuration is kept, and only the gateway controls and save
        // state are recomputed from it.
        if (saveInstanceState == null) {
            try {
                saveView.setEnabled(false);
                configuration = new StudentConfiguration(NativeService.getInstance(), true);
                loadConfiguration();
            } catch (CoreMissingException e) {
                Log.e(e);
            }

            // Warns when /proc/net/igmp is missing. The toast's text view is made multi-line so
            // the long message is not cut to one line.
            if (!new File("/proc/net/igmp").exists()) {
                Log.w("ConfigurationFragment", "File /proc/net/igmp is missing, multicast file distribution and show may not work to this device");
                final Toast toast = Toast.makeText(getActivity(), R.string.multicastFileDistributionAndShowMayNotWorkToThisDevice, Toast.LENGTH_LONG);
                ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setSingleLine(false);
                toast.show();
            }
        } else {
            setGatewayEnabled(configuration.usesGateway());
            updateSaveState();
        }
        return v;
    }

    /**
     * Posted so it runs after layout. It takes whichever radio ended up checked, by loading or by
     * restored state, and applies selectRoomMode to it. That makes the radios exclusive, enables
     * the matching edit field and sets the room mode, with roaming as the fallback when neither of
     * the other two is checked.
     */
    @Override
    protected void onLayoutFinished(Bundle savedInstanceState) {
        super.onLayoutFinished(savedInstanceState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (singleRoomRadio.isChecked()) {
                    selectRoomMode(R.id.singleRoomRadio);
                } else if (multipleRoomRadio.isChecked()) {
                    selectRoomMode(R.id.multipleRoomRadio);
                } else {
                    selectRoomMode(R.id.roamingRadio);
                }
            }
        });
    }

    /**
     * Adds a back item that calls onBack and a save item. Save works only when the port field is
     * non-empty and passes the PortChecker; otherwise the field shows the invalidRange error and
     * nothing is saved. After configuration.save the service is asked to stop, and only in
     * onStopped does the fragment redirect to the splash screen and finish its activity. A
     * CoreMissingException is printed and leaves the settings unsaved.
     */
    @Override
    protected void populateActionBar(ActionBar actionBar) {
        super.populateActionBar(actionBar);
        actionBar.setTitle(getResources().getString(R.string.settings));
        actionBar.addLeftItem(new ActionBarButton(R.drawable.ic_menu_back_white, R.string.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        }));
        saveItem = new ActionBarButton(R.drawable.ic_menu_save, R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String port = portEdit.getText().toString();
                    if (!port.isEmpty() && portValidator.isPortValid(Integer.parseInt(port))) {
                        portEdit.clearError();
                        configuration.save();
                        ToastUtil.showToast(getActivity(), R.string.settingsHaveBeenUpdatedTheAppWillNowRestart, Toast.LENGTH_LONG);
                        // stop the service, then relaunch from the splash screen
                        NativeService.requestStop(new NativeWrappingService.StopListener() {
                            @Override
                            public void onStopped() {
                                handleRedirect(new Intent(), SplashActivity.class.getCanonicalName(), "", true);
                                getActivity().finish();
                            }
                        });
                    } else {
                        portEdit.setError(getString(R.string.invalidRange));
                    }

                } catch (CoreMissingException cme) {
                    cme.printStackTrace();
                }
            }
        });
        actionBar.addRightItem(saveItem);
    }

    /**
     * saveView is the view that updateSaveState and createContentView enable and disable; it is
     * read from saveItem after the base class has built the action bar views.
     */
    @Override
    protected void createActionBarView(ActionBar actionBar) {
        super.createActionBarView(actionBar);
        saveView = saveItem.getView();
    }

    /**
     * Opens SignInFragment in a new SinglePaneActivity and finishes the current one. Edits that
     * were not saved are not persisted, because only the save action calls configuration.save.
     * Returning true reports the back press as handled.
     */
    @Override
    public boolean onBack() {
        Intent intent = new Intent(getActivity(), SinglePaneActivity.class);
        intent.setAction(SignInFragment.class.getCanonicalName());
        startActivity(intent);
        getActivity().finish();
        return true;
    }

    /**
     * Each matching request code with RESULT_OK puts the entered text into its field. The field's
     * text watcher then copies it into configuration and updates the save state; cancelled or
     * unknown results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            passwordEdit.setText(ClientViewerPanel.getEnteredPassword(data));
        }
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            securityKeyEdit.setText(ClientViewerPanel.getEnteredPassword(data));
        }
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            gatewayKeyEdit.setText(ClientViewerPanel.getEnteredPassword(data));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the addResponseListener in onResume, so a paused fragment no longer receives
        // update responses.
        SignedAppUtils.removeResponseListener(networkListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached and the update banner refreshed only when the service has
        // started.
        if (isServiceStarted()) {
            // Runs on every resume while the service is started, after createContentView has
            // already filled the widgets, so loading does not feed back into configuration.
            registerListeners();
            SignedAppUtils.addResponseListener(networkListener);

            refreshUpdateAvailable();
        }
    }
}
