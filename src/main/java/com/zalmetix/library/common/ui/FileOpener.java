/*
 * Builds ACTION_VIEW intents for local files and the URIs used to share them. getFileUri turns a
 * path into a FileProvider content URI, or a file URI on devices isAmazonKindle matches.
 * createViewIntent picks a MIME type from URLConnection, then from the media extension lists, and
 * last as application/ plus the extension. openFile starts that intent and shows a toast when no
 * app handles it.
 */
package com.zalmetix.library.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zalmetix.decatur.log.Log;

import java.io.File;
import java.net.URLConnection;

public class FileOpener {
    public static Intent createViewIntent(Context context, String authority, String path) {
        Intent intent = new Intent();

        // Read-URI permission lets the receiving app open the content URI, and NEW_TASK allows
        // starting from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = getFileUri(context, authority, path);

        // A null URI leaves an intent with flags and action but no data.
        if (uri != null) {
            String type = guessContentType(uri);

            if (type == null) {
                try {
                    // For "/docs/report.xyz" with no guessed type this sets "application/xyz".
                    intent.setDataAndType(uri, "application/" + getFileExtension(uri.getPath()));
                } catch (Exception e) {
                    intent.setData(uri);
                }
            } else {
                intent.setDataAndType(uri, type);
            }

        }
        return intent;
    }

    private static String guessContentType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.toString());

        if (type == null) {
            type = guessMediaType(uri.toString());
        }

        return type;
    }

    public static String getFileExtension(String path) {
        // With no dot, lastIndexOf gives -1, so the substring starts at 0 and the whole path comes
        // back.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public static void openFile(Context context, String authority, String filepath, String message) {
        Intent intent = FileOpener.createViewIntent(context, authority, filepath);

        try {
            // Only ActivityNotFoundException is caught; it shows message as a long toast and is
            // logged.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Log.e(e);
        }
    }

    private static boolean isAmazonKindle() {
        return Build.MANUFACTURER.equals("Amazon") &&
                (Build.MODEL.equals("Kindle Fire") ||
                        (Build.MODEL.startsWith("KF") &&
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP));
    }


    public static Uri getFileUri(Context context, String authority, String path) {
        Uri uri = null;
        // A null path, an empty path or one equal to File.pathSeparator gives a null URI.
        if (path != null && !File.pathSeparator.equals(path) && !path.isEmpty()) {
            File file = new File(path);

            if (isAmazonKindle()) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(context, authority, file);
            }
        }
        return uri;
    }

    private static String guessMediaType(String filename) {
        String mimetype = null;

        String[] filenameParts = filename.split("\\.");

        if (filenameParts.length > 1) {
            String extension = filenameParts[filenameParts.length - 1];

            String[] videoExtensions = {"AAF", "3GP", "GIF", "ASF", "Divx", "AVCHD", "AVI", "CAM",
                    "DAT", "DSHv", "FLV", "M1V", "M2V", "FLA", "FLR", "SOL", "M4V", "mkv", "WRAP",
                    "MNG", "mov", "MPEG", "mpg", "mpe", "MPEG-4", "mp4", "MXF", "ROQ", "NSV", "Ogg",
                    "RM", "SVI", "SMI", "SWF", "WMV"};

            String[] audioExtensions = {"3gp", "aac", "act", "AIFF", "ALAC", "amr", "Au", "awb",
                    "dct", "dss", "dvf", "flac", "gsm", "iklax", "IVS", "m4a", "m4p", "mmf", "mp3",
                    "mpc", "msv", "ogg", "Opus", "ra", "raw", "TTA", "vox", "wav", "wv", "wma"};

            // video takes precedence for extensions found in both lists
            for (String ext : videoExtensions) {
                if (extension.equalsIgnoreCase(ext)) {
                    return "video/*";
                }
            }

            for (String ext : audioExtensions) {
                if (extension.equalsIgnoreCase(ext)) {
                    mimetype = "audio/*";
                    break;
                }
            }
        }

        return mimetype;
    }
}
