/*
 * Checks a port against integer bounds read from resources, holding the context only weakly.
 */
package com.zalmetix.library.common.ui;

import android.content.Context;

import com.zalmetix.library.LibraryResources;

import java.lang.ref.WeakReference;

public class PortChecker {
    protected WeakReference<Context> contextRef;

    public PortChecker(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public boolean isPortValid(int port) {
        Context context = contextRef.get();

        // Both bounds are exclusive, and the result is false once the context has been collected.
        return context != null && (port > context.getResources().getInteger(LibraryResources.IntegerResources.minPort) && port < context.getResources().getInteger(LibraryResources.IntegerResources.maxPort));
    }
}
