/*
 * Points the keyboard's resource ids at the app's generated R class, grouped into nested classes
 * by resource type. Each value is read once, when its nested class loads, and a field whose R
 * entry is renamed or removed stops this file from compiling rather than failing later at run
 * time. Keyboard code can then name its ids through these classes instead of importing R itself.
 */
package com.zalmetix.library.keyboard;

import com.hp.cm.student.R;

/**
 * The custom keyboard's resource ids. Each field is the app R field of the same name.
 */
public final class KeyboardResources
{
    /**
     * View ids, sorted by name as characters, so keyF10 to keyF12 come before keyF2; adding new
     * ids in the same order keeps missing or duplicate entries easy to spot.
     */
    public static final class IdResources
    {
        /**
         * Each field holds only the id number; the view with that id is still found at run time
         * through findViewById on an inflated layout.
         */
        public static final int customKeyboardViewKeyboardView = R.id.customKeyboardViewKeyboardView;
        public static final int keyAlt = R.id.keyAlt;
        public static final int keyCapsLock = R.id.keyCapsLock;
        public static final int keyCmd = R.id.keyCmd;
        public static final int keyCtrl = R.id.keyCtrl;
        public static final int keyDel = R.id.keyDel;
        public static final int keyDown = R.id.keyDown;
        public static final int keyEnd = R.id.keyEnd;
        public static final int keyEsc = R.id.keyEsc;
        public static final int keyF1 = R.id.keyF1;
        public static final int keyF10 = R.id.keyF10;
        public static final int keyF11 = R.id.keyF11;
        public static final int keyF12 = R.id.keyF12;
        public static final int keyF2 = R.id.keyF2;
        public static final int keyF3 = R.id.keyF3;
        public static final int keyF4 = R.id.keyF4;
        public static final int keyF5 = R.id.keyF5;
        public static final int keyF6 = R.id.keyF6;
        public static final int keyF7 = R.id.keyF7;
        public static final int keyF8 = R.id.keyF8;
        public static final int keyF9 = R.id.keyF9;
        public static final int keyHome = R.id.keyHome;
        public static final int keyInsert = R.id.keyInsert;
        public static final int keyLeft = R.id.keyLeft;
        public static final int keyPause = R.id.keyPause;
        public static final int keyPgDn = R.id.keyPgDn;
        public static final int keyPgUp = R.id.keyPgUp;
        public static final int keyPrtScn = R.id.keyPrtScn;
        public static final int keyRight = R.id.keyRight;
        public static final int keyShift = R.id.keyShift;
        public static final int keyTab = R.id.keyTab;
        public static final int keyUp = R.id.keyUp;
        public static final int keyWindows = R.id.keyWindows;
        public static final int modifierKeys = R.id.modifierKeys;
        public static final int qwertyKeyHintOverlay = R.id.qwertyKeyHintOverlay;
        public static final int symbolKeyHintOverlay = R.id.symbolKeyHintOverlay;
        public static final int textViewCmd = R.id.textViewCmd;
        public static final int textViewWindows = R.id.textViewWindows;
    }

    /**
     * Layout ids, each naming a file under res/layout that a LayoutInflater can inflate.
     */
    public static final class LayoutResources
    {
        public static final int component_customkeyboardview = R.layout.component_customkeyboardview;
        public static final int fragment_horizontalscrolling_modifiers = R.layout.fragment_horizontalscrolling_modifiers;
        public static final int test_keyboard = R.layout.test_keyboard;
    }

    /**
     * Ids of XML files under res/xml, which are read as raw XML and are not inflated as views.
     */
    public static final class XmlResources
    {
        public static final int qwerty = R.xml.qwerty;
        public static final int symbol = R.xml.symbol;
    }

    /**
     * Holds the id, not the size; the pixel value comes from Resources at run time and is scaled
     * for the device's density.
     */
    public static final class DimenResources
    {
        public static final int keyboard_total_height = R.dimen.keyboard_total_height;
    }
}
