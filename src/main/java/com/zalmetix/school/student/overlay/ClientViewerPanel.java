/*
 * Makes the static BundleUtils helpers callable from this package under this name.
 */
package com.zalmetix.school.student.overlay;

import com.zalmetix.library.clientviewer.util.BundleUtils;

public class ClientViewerPanel extends BundleUtils {
}
