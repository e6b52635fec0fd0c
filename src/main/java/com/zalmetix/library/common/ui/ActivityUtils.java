/*
 * Static helpers for activities and views: dp conversion, soft keyboard control, a hidden action
 * bar dropdown, creating fragments by class name, orientation and screen tests, and emailing
 * diagnostics. On the log path, sendLogsByEmail gathers ANR files, the newest tombstones and the
 * log files into one list and restarts logging. It then has zipFiles write logs.zip under the
 * app's external files directory and offers that archive through a send intent. The other helpers
 * share no state and can be called in any order.
 */
package com.zalmetix.library.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetix.decatur.log.Log;
import com.zalmetix.library.LibraryResources.DimenResources;
import com.zalmetix.library.LibraryResources.IdResources;
import com.zalmetix.library.LibraryResources.LayoutResources;
import com.zalmetix.library.common.adapters.DropdownAdapter;
import com.zalmetix.library.common.fragment.DrawerFragment;
import com.zalmetix.library.common.fragment.LoggingFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ActivityUtils {

    public static final String TAG = "ActivityUtils";

    /**
     * Multiplies dp by the display density and truncates toward zero, so 10 dp at density 1.5
     * gives 15 px, while 3 dp at density 1.33 gives 3.99 and returns 3.
     */
    public static int dpToPixels(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float fpixels = metrics.density * dp;
        return (int) fpixels;
    }

    /**
     * Toggles the on-screen keyboard
     *
     * @param activity Containing activity
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager inputMethodManager;

        inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flips the current keyboard state and passes SHOW_FORCED as the show flag; nothing
            // happens when the service is unavailable.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Helper method to hide the keyboard
     *
     * @param activity Containing activity
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View myfocus;

            // With nothing focused, a new View is built from the activity so hideKeyboardFrom
            // still gets a non-null view.
            if (activity.getCurrentFocus() == null) {
                myfocus = new View(activity);
            } else {
                myfocus = activity.getCurrentFocus();
            }

            hideKeyboardFrom(activity, myfocus);
        }
    }

    /**
     * Hides the keyboard
     *
     * @param activity Containing activity
     * @param view     View with focus
     */
    public static void hideKeyboardFrom(Activity activity, View view) {
        Log.d(TAG, "Keyboard hidden");
        // Both arguments must be non-null; the keyboard is hidden for the window that owns the
        // view's token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the inflated dropdown hidden (GONE) with top gravity, so the caller must make it
     * visible. Clicks index straight into actions, so actions needs an entry for every adapter
     * row; clicking row index 3 with only three actions throws ArrayIndexOutOfBoundsException.
     */
    public static LinearLayout createActionBarDropdown(final Context context, LayoutInflater inflater, int rightSided, String title, DropdownAdapter adapter, final View.OnClickListener[] actions) {
        LinearLayout view = (LinearLayout) inflater.inflate(LayoutResources.component_view_actionbar_dropdown, null);
        TextView titleView = (TextView) view.findViewById(IdResources.title);
        ListView dropdownListView = (ListView) view.findViewById(IdResources.dropdownListView);
        View rightSpacer = view.findViewById(IdResources.rightSpacer);

        dropdownListView.setAdapter(adapter);
        dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View actionTab, int position, long id) {
                actions[position].onClick(actionTab);
            }
        });

        titleView.setText(title);

        //space over the action bar tabs on compat
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(DimenResources.actionbar_compat_width) * rightSided, 0);
        // The spacer is rightSided times the compat action bar width wide and 0 high; rightSided 2
        // reserves two widths, and 0 collapses it.
        rightSpacer.setLayoutParams(spacerParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;

        view.setLayoutParams(params);
        view.setVisibility(View.GONE);

        return view;
    }

    /**
     * Instantiates, creates and returns a Decatur component from the names supplied
     *
     * @param componentClass The name of the class to instantiate
     * @return Instance of the class associated with the name given
     */
    public static LoggingFragment instantiateComponent(String componentClass) {
        // componentClass must name a LoggingFragment subclass with an accessible no-argument
        // constructor. A missing, abstract or inaccessible class prints its stack trace and
        // returns null, while a class of another type fails the cast with ClassCastException.
        LoggingFragment component = null;

        try {
            component = (LoggingFragment) Class.forName(componentClass).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return component;
    }

    /**
     * Instantiates, creates and returns a Decatur component from the names supplied
     *
     * @param componentClass The name of the class to instantiate
     * @return Instance of the class associated with the name given
     */
    public static DrawerFragment loadComponent(String componentClass) {
        // A null from a failed load passes through the DrawerFragment cast as null.
        return (DrawerFragment) instantiateComponent(componentClass);
    }


    //Determines if the device is in landscape orientation
    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }


    //Determines if the device is in landscape orientation
    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Determines if the Decatur application is running on a tablet or not
     *
     * @param configuration Configuration information about the device
     * @return true if running on a configured tablet, else false
     */
    public static boolean isLargeScreen(Configuration configuration) {
        // Masks out the size bits first, so large and xlarge layouts both return true, while
        // small, normal and undefined return false.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Determines if the Decatur application is running on a tablet or not
     *
     * @param context Application context
     * @return true if running on a configured tablet, else false
     */
    public static boolean isTablet(Context context) {
        return isLargeScreen(context.getResources().getConfiguration());
    }

    public static Point getScreenSize(FragmentActivity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }

    /**
     * Called once, at the end of sendLogsByEmail, whether or not the archive was written.
     */
    public interface Callback {
        void onComplete();
    }

    public static void sendLogsByEmail(final Context context, Callback callback, String decaturLogFilename, String druidhillLogFilename, String address, String subject, String message, String fileProviderName) {
        String zipPath;

        ArrayList<File> files = new ArrayList<>();

        // listFiles returns null for a missing or unreadable directory, so collection continues
        // without ANR files.
        File f = new File("/data/anr");
        File[] list = f.listFiles();
        if (list != null) {
            for (File file : list) {
                files.add(file);
            }
        }

        // keep only the two most recent tombstones
        ArrayList<Long> tombstoneFiles = new ArrayList<>();
        f = new File("/data/tombstones");
        list = f.listFiles();
        if (list != null) {
            for (File file : list) {
                tombstoneFiles.add(file.lastModified());
            }
        }
        // Sorting ascending and dropping index 0 until two values remain keeps the two latest
        // times. Times 5, 9 and 7 leave 7 and 9, so files modified at 7 or later are taken, and
        // ties at the cutoff can add more than two.
        Collections.sort(tombstoneFiles);
        while (tombstoneFiles.size() > 2) {
            tombstoneFiles.remove(0);
        }
        // A non-null list with entries has always filled tombstoneFiles, so get(0) has an element;
        // an empty list skips the loop.
        if (list != null) {
            for (File file : list) {
                if (file.lastModified() >= tombstoneFiles.get(0)) {
                    files.add(file);
                }
            }
        }

        // Both named logs are added even when absent, because zipFiles skips missing files.
        files.add(new File(decaturLogFilename));
        files.add(new File(druidhillLogFilename));

        try {
            // An IOException while restarting the log is printed, and collection carries on.
            Log.stopLog();
            Log.startLog();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File folder = new File(Log.LOG_DIRECTORY);
            // Any failure while listing the log directory is printed, and the files gathered so
            // far are still zipped.
            if (folder.exists() && folder.isDirectory()) {
                for (File file : folder.listFiles()) {
                    if (file.getName().startsWith("decatur") ||
                            file.getName().startsWith("druidhill") ||
                            file.getName().equalsIgnoreCase("UdpStats.txt"))
                        files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The archive path is fixed, so each call overwrites the previous logs.zip.
        zipPath = context.getExternalFilesDir(null).getAbsolutePath() + "/logs.zip";

        zipFiles(files, zipPath);

        File zipFile = new File(zipPath);
        // The intent is built only if the archive exists, and the zip is attached as a URI from
        // FileOpener.getFileUri under fileProviderName.
        if (zipFile.exists()) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileOpener.getFileUri(context, fileProviderName, zipPath));
            context.startActivity(emailIntent);
        }

        callback.onComplete();
    }

    /**
     * Copies each existing file into a new archive in 2048-byte chunks. A missing file is logged
     * and skipped, and a failure on one file is logged while the rest are still added.
     */
    public static void zipFiles(ArrayList<File> files, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];

            for (File fileSrc : files) {
                try {
                    if (fileSrc.exists()) {
                        String file = fileSrc.getAbsolutePath();
                        Log.v("Compress", "Adding: " + file);
                        FileInputStream fi = new FileInputStream(file);
                        origin = new BufferedInputStream(fi, 2048);

                        // Entries take only the base name, so same-named files from different
                        // folders, or one file listed twice, produce duplicate names.
                        // ZipOutputStream rejects the duplicate at putNextEntry, and that file is
                        // logged and skipped.
                        ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;

                        while ((count = origin.read(data, 0, 2048)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    } else {
                        Log.d("Compress", fileSrc.getAbsolutePath() + " doesn't exist");
                    }
                } catch (Exception e) {
                    Log.d("FeedbackDialogFragment", "Error adding log file: " + fileSrc.getAbsolutePath() + ", " + e.getLocalizedMessage());
                    // The stream is closed above only when its file was copied whole.
                    if (origin != null) {
                        try {
                            origin.close();
                        } catch (IOException closeError) {
                        }
                    }
                }
            }

            // Closing writes the zip's central directory; without it the archive can't be read.
            out.close();
        } catch (Exception e) {
            // Errors outside the per-file copy, such as failing to open zipFileName, are printed
            // and not rethrown.
            e.printStackTrace();
        }
    }
}
