/*
 * Holds fixed integer ids under named constants, grouped into nested string and boolean classes,
 * with no behaviour beyond class initialization.
 */
package com.zalmetix.library.resources;

public final class SystemResources
{
    /**
     * The first group are constant expressions, so the compiler copies their values into any class
     * that reads them, and a change here needs those classes rebuilt.
     */
    public static final class StringResources
    {
        public static final int common_google_play_services_enable_button = 2131230739;
        public static final int common_google_play_services_enable_text = 2131230740;
        public static final int common_google_play_services_enable_title = 2131230741;
        public static final int common_google_play_services_install_button = 2131230742;
        public static final int common_google_play_services_install_text = 2131230743;
        public static final int common_google_play_services_install_title = 2131230744;
        public static final int common_google_play_services_notification_ticker = 2131230745;
        public static final int common_google_play_services_unknown_issue = 2131230746;
        public static final int common_google_play_services_unsupported_text = 2131230747;
        public static final int common_google_play_services_update_button = 2131230748;
        public static final int common_google_play_services_update_text = 2131230749;
        public static final int common_google_play_services_update_title = 2131230750;
        public static final int common_google_play_services_updating_text = 2131230751;
        public static final int common_google_play_services_wear_update_text = 2131230752;
        public static final int common_open_on_phone = 2131230753;
        public static final int common_signin_button_text = 2131230754;
        public static final int common_signin_button_text_long = 2131230755;
        /**
         * These four are final but assigned in the static block, so they are not compile-time
         * constants: readers load them at run time, and a changed value takes effect without
         * recompiling the classes that use them.
         */
        public static final int internalName;
        public static final int oemName;
        public static final int productName;
        public static final int productVersion;

        /**
         * Runs once when StringResources is first initialized, and it must assign each blank final
         * exactly once or the class will not compile.
         */
        static
        {
            internalName = 2131231142;
            oemName = 2131231144;
            productName = 2131231150;
            productVersion = 2131231151;
        }
    }

    public static final class BoolResources
    {
        public static final int isTablet;

        /**
         * Uses the same pattern as above, so isTablet is read at run time rather than copied into
         * callers.
         */
        static
        {
            isTablet = 2131427329;
        }
    }
}
