/*
 * Maps each XML resource name to a fixed integer identifier used to refer to that resource.
 */
package com.solnofen.fxtrade;

/**
 * Every field is a compile-time constant, so Java inlines its value into code that uses it;
 * changing a value here does not update classes already compiled against it.
 */
public final class R$xml {
    /**
     * Identifiers run consecutively from this value, one step per entry in name order, so no two
     * fields share a value.
     */
    public static final int app_widget_provider_info = 0x7f170000;
    public static final int file_provider_paths = 0x7f170001;
    public static final int ga_ad_services_config = 0x7f170002;
    public static final int image_share_filepaths = 0x7f170003;
    public static final int network_security_config = 0x7f170004;
    public static final int numpad_keyboard = 0x7f170005;
    public static final int numpad_keyboard_no_decimal = 0x7f170006;
    public static final int optimove_backup_rules = 0x7f170007;
    public static final int optimove_backup_rules_api31 = 0x7f170008;
    public static final int plaid_file_paths = 0x7f170009;
    public static final int preferences = 0x7f17000a;
    public static final int provider_paths = 0x7f17000b;
    public static final int remote_config_defaults = 0x7f17000c;
    public static final int rn_dev_preferences = 0x7f17000d;
    public static final int share_download_paths = 0x7f17000e;
    public static final int trade_defaults = 0x7f17000f;
}
