/*
 * Builds the diagnostics screen: a device build report, a stored MAC-display flag, a set/get
 * console for core configuration with a tappable history, a feedback launcher and an overlay
 * toggle. The MAC flag lives in the "NETSUPPORT" preferences file, which SignInFragment reads
 * through isShowMacAddress. Each config command is built from the three text fields and the
 * spinner, run at once against the service's core module, then appended to a static history that
 * the list adapter renders. On API 23 and up the overlay needs draw-over-apps permission, so a
 * click may detour through system settings and finish in onActivityResult.
 */
package com.zalmetix.school.student.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.cm.student.R;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.actionbar.ActionBar;
import com.zalmetix.library.actionbar.ActionBarButton;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.fragment.OrderedBroadcastFragment;
import com.zalmetix.library.common.ui.ToastUtil;
import com.zalmetix.school.student.activity.SplashActivity;
import com.zalmetix.school.student.service.NativeService;
import com.zalmetix.school.student.dialogs.FeedbackDialog;
import com.zalmetix.school.student.overlay.DebugOverlay;

import java.util.ArrayList;

/**
 * Hidden diagnostics screen.
 * <p/>
 * Shows device information and allows:
 * <p/>
 * 1: Displaying of the MAC address on the sign in page
 * 2: Getting and setting core configuration values
 * 3: Sending feedback
 * 4: Showing a debug overlay
 * <p/>
 */
public class SecretFragment extends OrderedBroadcastFragment {
    /**
     * Static, so a running overlay outlives this fragment instance. Null means no overlay is
     * shown, and both toggle and hide reset it to null after hiding it.
     */
    private static DebugOverlay debugOverlay;
    /**
     * Static, so executed commands stay listed across new instances of this screen for the life of
     * the process. Indexes here are the list positions used by the adapter and by the item click.
     */
    private static ArrayList<ConfigCommand> history = new ArrayList<ConfigCommand>();
    
    /**
     * Kept as a field so toggleDebugOverlay can relabel it. It is assigned in createContentView,
     * so toggling depends on that having run.
     */
    private Button debugOverlayButton;

    /**
     * Written with apply(), so the save is asynchronous. The application context makes every
     * caller reach the same preferences file.
     */
    public static void setShowMacAddress(Context context, boolean show) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("NETSUPPORT",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean("sharedPrefShowMacAddress", show).apply();

    }

    public static boolean isShowMacAddress(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("NETSUPPORT",
                Context.MODE_PRIVATE);

        // Defaults to false when the key was never written, so the MAC address stays hidden until
        // it is enabled here.
        return prefs.getBoolean("sharedPrefShowMacAddress", false);
    }

    /**
     * Flips the overlay state and the button label together. The overlay gets the application
     * context, so it is not tied to this activity.
     */
    private void toggleDebugOverlay() {
        if (debugOverlay != null) {
            // Already running? Stop it
            debugOverlay.hide();
            debugOverlay = null;
            debugOverlayButton.setText("Show Debug Overlay");
        } else {
            // Otherwise, start it
            debugOverlay = new DebugOverlay(getActivity().getApplicationContext());
            debugOverlay.show();
            debugOverlayButton.setText("Hide Debug Overlay");
        }
    }

    /**
     * Same as the hide branch of the toggle but leaves the button label alone, for use when the
     * screen is being left.
     */
    private void hideDebugOverlay() {
        if (debugOverlay != null) {
            debugOverlay.hide();
            debugOverlay = null;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_secret, null);
        // Writes the static Log.LOG_LEVEL field each time this view is built. Because the field is
        // static, the value stays in effect beyond this screen.
        Log.LOG_LEVEL = 0;

        TextView deviceTextField = (TextView) rootView.findViewById(R.id.deviceInfo);
        deviceTextField.setText("Board " + Build.BOARD + "\n" +
                "BOOTLOADER " + Build.BOOTLOADER + "\n" +
                "BRAND " + Build.BRAND + "\n" +
                "CPU_ABI " + Build.CPU_ABI + "\n" +
                "CPU_ABI2 " + Build.CPU_ABI2 + "\n" +
                "DEVICE " + Build.DEVICE + "\n" +
                "DISPLAY " + Build.DISPLAY + "\n" +
                "FINGERPRINT " + Build.FINGERPRINT + "\n" +
                "HARDWARE " + Build.HARDWARE + "\n" +
                "HOST " + Build.HOST + "\n" +
                "ID " + Build.ID + "\n" +
                "MANUFACTURER " + Build.MANUFACTURER + "\n" +
                "MODEL " + Build.MODEL + "\n" +
                "PRODUCT " + Build.PRODUCT + "\n" +
                "RADIO " + Build.RADIO + "\n" +
                "SERIAL " + Build.SERIAL + "\n" +
                "TAGS " + Build.TAGS + "\n" +
                "TIME " + Build.TIME + "\n" +
                "TYPE " + Build.TYPE + "\n" +
                "UNKNOWN " + Build.UNKNOWN + "\n" +
                "USER " + Build.USER);

        final EditText section = (EditText) rootView.findViewById(R.id.section);
        final EditText name = (EditText) rootView.findViewById(R.id.name);
        final EditText value = (EditText) rootView.findViewById(R.id.value);

        CheckBox checkbox = (CheckBox) rootView.findViewById(R.id.showMacAddress);
        // The initial state comes from the stored flag. This runs before the listener is attached,
        // so it does not write the value back.
        if (SecretFragment.isShowMacAddress(getActivity())) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is saved at once. The sign-in screen reads the flag when it builds
                // its view.
                SecretFragment.setShowMacAddress(getActivity(), b);
            }
        });


        final Spinner operation = (Spinner) rootView.findViewById(R.id.spinner);
        // Order matters: index 0 is "set" and index 1 is "get", and both the selection listener
        // and the history click rely on that.
        operation.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                new String[] {"set", "get"}));
        operation.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The value field is editable only for set (index 0), because a get ignores it.
                value.setEnabled(i == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        ListView listView = (ListView) rootView.findViewById(R.id.listview);


        final HistoryAdapter adapter = new HistoryAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the static history directly rather than through the adapter's getItem. It
                // refills all fields and the operation so the command can be edited or run again.
                ConfigCommand item = history.get(i);
                section.setText(item.section);
                value.setText(item.value);
                name.setText(item.name);

                if (item.get) {
                    // Index 1 is "get" in the spinner array above.
                    operation.setSelection(1);
                } else {
                    operation.setSelection(0);
                }
            }
        });

        Button executeButton = (Button) rootView.findViewById(R.id.execute);
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sectionText = section.getText().toString();
                String valueText = value.getText().toString();
                String nameText = name.getText().toString();
                // Compares the displayed label, so this string must match the "get" entry in the
                // spinner array.
                boolean get = operation.getSelectedItem().toString().equals("get");

                ConfigCommand command = new ConfigCommand(get, sectionText, nameText, valueText);
                // Runs synchronously on the click thread. execute assigns result on every path:
                // "Done!", the value read, or a failure message.
                command.execute();

                ToastUtil.showToast(getActivity(), command.result, Toast.LENGTH_LONG);

                // Every command is recorded, failed ones included, and then the list is told to
                // redraw.
                history.add(command);
                adapter.notifyDataSetChanged();
            }
        });

        Button feedback = (Button) rootView.findViewById(R.id.sendFeedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DialogActivity.class);
                // The feedback dialog is chosen through the intent action, the same pattern the
                // sign-in screen uses for its password dialog.
                intent.setAction(FeedbackDialog.class.getCanonicalName());
                startActivity(intent);
            }
        });
        

        debugOverlayButton = (Button) rootView.findViewById(R.id.debugOverlay);
        debugOverlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before API 23 overlay permission is granted at install, so only newer devices
                // need the runtime check.
                if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(getActivity())) {
                    toggleDebugOverlay();
                } else {
                    // Must equal the code checked in onActivityResult, which resumes the toggle
                    // after the user comes back from settings.
                    final int REQUEST_CODE = 1344;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName()));
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });

        return rootView;
    }

    @Override
    protected void populateActionBar(ActionBar actionBar) {
        super.populateActionBar(actionBar);

        // The close button goes through onBack, so it takes the same exit path as the back key.
        actionBar.addRightItem(new ActionBarButton(R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener
                () {
            @Override
            public void onClick(View view) {onBack();
            }
        }));
    }

    @Override
    public boolean onBack() {
        // Finishes the activity and removes any overlay, then passes a redirect to SplashActivity
        // to the superclass. Returning true marks the back press as handled.
        getActivity().finish();
        hideDebugOverlay();

        handleRedirect(new Intent(), SplashActivity.class.getCanonicalName(), "", true);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final int REQUEST_CODE = 1344;
        if (requestCode == REQUEST_CODE) {
            // The user may still have refused permission, so the toggle runs only if the
            // permission is now granted. resultCode is not checked.
            if (Build.VERSION.SDK_INT < 23 || (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays
                    (getActivity()))) {
                toggleDebugOverlay();
            }
        }
    }

    /**
     * One set or get against core configuration. It holds the inputs and, after execute, a result
     * text shown in the toast and the history row.
     */
    private static class ConfigCommand {
        boolean get = false;
        String section;

        String value;
        String name;
        String result;

        public ConfigCommand(boolean get, String section, String name, String value) {
            this.get = get;
            this.section = section;
            this.name = name;
            this.value = value;
        }


        /**
         * For a set, the type comes from the text. "true" or "false" in any case becomes a bool. A
         * leading double quote makes a string with the first and last characters dropped. A
         * parseable integer becomes an int, and anything else a plain string. E.g. TRUE sets bool
         * true, 42 sets int 42, "42" in quotes sets the string 42, and 4.2 falls back to the
         * string 4.2.
         */
        public void execute() {
            try {
                if (!get) {

                    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                        NativeService.getInstance().getCoreMod().setConfigBool(section, name, Boolean.parseBoolean
                                (value));

                    } else {
                        // indexOf(...) == 0 means the text starts with a quote. The last character
                        // is dropped as the closing quote.
                        if (value.indexOf("\"") == 0) {
                            // Quoted value: strip the surrounding quotes
                            NativeService.getInstance().getCoreMod().setConfigString(section, name,
                                    value.substring(1, value.length() - 1));
                        } else {
                            try {
                                int i = Integer.parseInt(value);
                                NativeService.getInstance().getCoreMod().setConfigInt(section, name, i);
                            } catch (NumberFormatException e) {
                                NativeService.getInstance().getCoreMod().setConfigString(section, name, value);
                            }
                        }
                    }


                    result = "Done!";
                } else {
                    // A get always reads the value as a string, passing "Failed!" as the default
                    // argument.
                    result = NativeService.getInstance().getCoreMod().getConfigString(section, name, "Failed!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This also covers NativeService.getInstance() returning null, through the resulting
                // NullPointerException.
                result = "Failed! " + e.getLocalizedMessage();
            }
        }
    }

    /**
     * Renders the static history. Each row shows Get or Set, the section, name and value, and the
     * stored result.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LinearLayout rootview = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .listitem_secret, null);

            TextView setGet = (TextView) rootview.findViewById(R.id.setGet);
            TextView section = (TextView) rootview.findViewById(R.id.section);
            TextView name = (TextView) rootview.findViewById(R.id.name);
            TextView value = (TextView) rootview.findViewById(R.id.value);
            TextView result = (TextView) rootview.findViewById(R.id.result);

            // position indexes the shared static history, the same list getCount sizes.
            ConfigCommand command = history.get(position);

            if (command.get) {
                setGet.setText("Get");
            } else {
                setGet.setText("Set");
            }


            section.setText(command.section);
            name.setText(command.name);
            value.setText(command.value);
            result.setText(command.result);

            return rootview;
        }
    }

}
