package com.zalmetix.decatur.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalmetix.library.resources.SystemResources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Log class based on the default Android Log, also writing every message to the DruidHill log file
 */
public class Log {
    /**
     * Levels rise with severity. A call reaches logcat only when LOG_LEVEL is at or below its
     * level, so the default ERROR (4) lets only e() through.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static String LOG_DIRECTORY;
    public static String DRUIDHILL_LOG;
    /**
     * This filters logcat output only. writeLine still writes every level to the file.
     */
    public static int LOG_LEVEL = Log.ERROR;
    private static final String RETURN = "\n";
    private static final String TAB = "\t";
    /**
     * init counts every file in LOG_DIRECTORY against this limit, but deletes only those named
     * decatur* or druidhill*, so more files than this can remain.
     */
    private static int MAX_LOG_COUNT = 20;
    /**
     * This is null until startLog opens a file. While it is null, writeLine drops messages without
     * error.
     */
    private static BufferedWriter mDruidHillFileWriter = null;

    /**
     * Sorts by ascending lastModified with nulls first, so after sorting the oldest file is at
     * index 0.
     */
    private static Comparator<File> fileDateComparator = new Comparator<File>() {
        public int compareByLastModified(File o1, File o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            } else if (o1.lastModified() > o2.lastModified()) {
                return 1;
            } else if (o1.lastModified() == o2.lastModified()) {
                return 0;
            }
            return -1;
        }

        @Override
        public int compare(File object1, File object2) {
            return compareByLastModified(object1, object2);
        }
    };


    /**
     * Logs a startup summary at DEBUG level. A null context logs nothing. If the package lookup
     * fails, the version comes from the string resource instead.
     */
    public static void appInfo(Context context) {
        if (context != null) {
            context = context.getApplicationContext();

            String productName = context.getString(SystemResources.StringResources.productName);
            String productVersion;

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                productVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(e);
                productVersion = context.getString(SystemResources.StringResources.productVersion);
            }


            StringBuilder message = new StringBuilder();
            message.append("Starting app.");
            message.append(RETURN).append("App name: ").append(productName);
            message.append(RETURN).append("App version: ").append(productVersion);
            message.append(RETURN).append("OS version: ").append(Build.VERSION.RELEASE);
            message.append(RETURN).append("SDK version: ").append(Build.VERSION.SDK_INT);
            message.append(RETURN).append("Manufacturer: ").append(Build.MANUFACTURER);
            message.append(RETURN).append("Model: ").append(Build.MODEL);

            d("APP_INFO", message.toString());
        }
    }

    /**
     * Verbose message
     *
     * @param TAG String - the tag
     * @param msg String - the message
     */
    public static void v(String TAG, String msg) {
        try {
            if (LOG_LEVEL <= VERBOSE) {
                android.util.Log.v(TAG, msg);
            }
            // The line is written to the file even when LOG_LEVEL keeps it out of logcat.
            writeLine("VERBOSE", TAG, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Verbose message
     *
     * @param TAG        String - the tag
     * @param msg        String - the message
     * @param stackTrace stack trace to add to the message
     */
    public static void v(String TAG, String msg, StackTraceElement[] stackTrace) {
        // The frames are appended after ". ", one frame per line.
        v(TAG, msg + ". " + getStringFromStacktrace(stackTrace));
    }

    /**
     * Debug message
     *
     * @param TAG String - the tag
     * @param msg String - the message
     */
    public static void d(String TAG, String msg) {
        try {

            if (LOG_LEVEL <= DEBUG) {
                android.util.Log.d(TAG, msg);
            }

            writeLine("DEBUG", TAG, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Info message
     *
     * @param TAG String - the tag
     * @param msg String - the message
     */
    public static void i(String TAG, String msg) {
        try {
            if (LOG_LEVEL <= INFO) {
                android.util.Log.i(TAG, msg);
            }
            writeLine("INFO", TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Info message
     *
     * @param TAG        String - the tag
     * @param msg        String - the message
     * @param stackTrace stack trace to add to the message
     */
    public static void i(String TAG, String msg, StackTraceElement[] stackTrace) {
        i(TAG, msg + ". " + getStringFromStacktrace(stackTrace));
    }

    /**
     * Warning message
     *
     * @param TAG String - the tag
     * @param msg String - the message
     */
    public static void w(String TAG, String msg) {
        try {
            if (LOG_LEVEL <= WARN) {
                android.util.Log.w(TAG, msg);
            }
            writeLine("WARN", TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error message
     *
     * @param TAG String - the tag
     * @param msg String - the message
     */
    public static void e(String TAG, String msg) {
        try {

            if (LOG_LEVEL <= ERROR) {
                android.util.Log.e(TAG, msg);
            }
            writeLine("ERROR", TAG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exception message
     *
     * @param TAG        String - the tag
     * @param msg        String - the message
     * @param stackTrace stack trace to add to the message
     */
    public static void e(String TAG, String msg, StackTraceElement[] stackTrace) {
        e(TAG, msg + ". " + getStringFromStacktrace(stackTrace));
    }

    /**
     * Exception message
     *
     * @param TAG       String - the tag
     * @param msg       String - the message
     * @param exception the thrown exception
     */
    public static void e(String TAG, String msg, Exception exception) {
        e(TAG, msg, exception.getStackTrace());
    }

    /**
     * Exception message
     *
     * @param e the thrown exception
     */
    public static void e(Exception e) {
        // A null exception message is concatenated as "null".
        e("Exception", e.getMessage(), e.getStackTrace());
    }

    /**
     * Info message
     *
     * @param exception the thrown exception
     */
    public static void i(Exception exception) {
        i("Exception", exception.getMessage(), exception.getStackTrace());
    }

    /**
     * Converts an Exception to a message for logging.
     *
     * @param exception used for the exception stack trace
     * @return the message as a String
     */
    public static String getStackTrace(Exception exception) {
        // The result is a tab, the message, a newline, then one line per frame.
        return TAB + exception.getMessage() + RETURN + getStringFromStacktrace(exception.getStackTrace());
    }

    /**
     * Converts a stack trace object to a message for logging
     *
     * @param stackTraceElements the stack trace
     * @return the message as a String
     */
    private static String getStringFromStacktrace(StackTraceElement[] stackTraceElements) {
        String message = "";
        for (StackTraceElement element : stackTraceElements) {
            // A frame such as Foo.bar(Foo.java:12) becomes " \t Foo.bar(Foo.java:12)\n". An empty
            // array gives "".
            message += " " + TAB + " " + element.toString() + "\n";
        }
        return message;
    }

    public static void init(String log_directory) throws IOException {
        LOG_DIRECTORY = log_directory;

        // Calendar.MONTH is zero-based, so March gives 2. Fields are not zero-padded, so these
        // names do not sort by time as strings; pruning uses lastModified instead.
        String dateName = Calendar.getInstance().get(Calendar.YEAR) + "."
                + Calendar.getInstance().get(Calendar.MONTH) + "."
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "."
                + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + "."
                + Calendar.getInstance().get(Calendar.MINUTE) + "."
                + Calendar.getInstance().get(Calendar.SECOND);

        DRUIDHILL_LOG = LOG_DIRECTORY + "/" + "druidhill." + dateName + ".log";

        // Make sure the log folder exists as a directory
        File directory = new File(LOG_DIRECTORY);
        // A plain file at this path would stop mkdirs from creating the directory, so it is
        // deleted first.
        if (directory.exists() && directory.isDirectory() == false) {
            directory.delete();
        }
        if (directory.exists() == false) {
            directory.mkdirs();
        }

        File[] fileList = directory.listFiles();
        if (fileList != null) {
            // Sort the log files by last modified date - oldest files will be first
            Arrays.sort(fileList, fileDateComparator);
            // remove the oldest log files, keeping at most MAX_LOG_COUNT files
            for (int i = 0; i < fileList.length; i++) {
                // Example: with 25 files and a limit of 20, indexes 0 to 4 are deletion
                // candidates. The loop stops at the first index where 20 or fewer files remain.
                if (fileList.length - i > MAX_LOG_COUNT) {
                    File f = fileList[i];
                    if (f.getName().startsWith("decatur") || f.getName().startsWith("druidhill")) {
                        f.delete();
                    }
                } else {
                    break;
                }
            }
        }

        // Each init opens a new, timestamp-named file.
        startLog();
    }

    /**
     * True only at VERBOSE (0), not at every level that logs to logcat.
     */
    public static boolean isLoggingEnabled() {
        return LOG_LEVEL == VERBOSE;
    }

    /**
     * The identifier is printed as "Error" and sourceToken as "Context".
     */
    public static void logNotification(String TAG, int notification, int identifier, int sourceToken, int extra) {
        d(TAG, "Notification: " + notification + ", Error: " + identifier + ", Context: " + sourceToken + ", Extra: " + extra);
    }

    /**
     * Both paths close the writer open before and open the same writer. If the second attempt
     * throws, the IOException reaches the caller.
     */
    public static void startLog() throws IOException {
        try {
            if (mDruidHillFileWriter != null) {
                mDruidHillFileWriter.close();
            }
            File f = new File(DRUIDHILL_LOG);
            // This goes to logcat whatever LOG_LEVEL is.
            android.util.Log.d("Log", "Created DruidHill Log: " + f.getAbsolutePath());
            // Append mode, so reopening the same path continues the file instead of truncating it.
            FileWriter writer = new FileWriter(DRUIDHILL_LOG, true);
            mDruidHillFileWriter = new BufferedWriter(writer);
        } catch (IOException e) {
            FileWriter writer = new FileWriter(DRUIDHILL_LOG, true);
            mDruidHillFileWriter = new BufferedWriter(writer);
        }
    }

    /**
     * The writer is not set to null. A later writeLine then fails on the closed stream and reopens
     * the file through startLog.
     */
    public static void stopLog() throws IOException {
        if (mDruidHillFileWriter != null) {
            mDruidHillFileWriter.flush();
            mDruidHillFileWriter.close();
        }
    }

    private static void writeLine(String level, String tag, String msg) throws IOException {
        if (mDruidHillFileWriter != null) {
            try {
                // Uses the default locale's format, so the timestamp text differs between devices.
                String time = DateFormat.getDateTimeInstance().format(new Date());

                // Each line is tab-separated: time, level, tag, message. Multi-line messages such
                // as stack traces span several file lines.
                mDruidHillFileWriter.write(time + TAB + level + TAB + tag + TAB + msg + RETURN);
                // Flushing after every line keeps the file complete up to the last message if the
                // process dies.
                mDruidHillFileWriter.flush();
            } catch (Exception e) {
                // On any write failure the file is reopened and the failed line is lost. If
                // reopening throws, the IOException goes to the level method, which catches it.
                startLog();
            }
        }
    }

}
