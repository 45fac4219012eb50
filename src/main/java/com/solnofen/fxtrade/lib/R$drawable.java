/*
 * Holds a flat table of public static final int fields, one per drawable name, each bound to a
 * fixed number. There are no methods, state or runtime logic, and nothing here computes or changes
 * a value. Every field is a compile-time constant, so the Java compiler copies each value into any
 * class that reads it. An edit here reaches those classes only after they are recompiled. Fields
 * are grouped loosely by name prefix, and within most groups the values rise with the alphabetical
 * order of the names.
 */
package com.solnofen.fxtrade.lib;

/**
 * The dollar sign is a legal identifier character, so source code names this class R$drawable and
 * reads fields statically, as in R$drawable.trashcan, with no instance needed. Being final, it
 * cannot be subclassed, so the table cannot be extended or shadowed through inheritance.
 */
public final class R$drawable {
    /**
     * In hexadecimal, 2131230763 is 0x7F08002B. Under the Android resource ID layout, the top byte
     * 0x7F is the package, 0x08 is the type and the low 16 bits (0x002B, or 43) are the entry.
     * Every value in this table stays between 0x7F080000 and 0x7F08FFFF, so all of them share the
     * 0x7F08 prefix.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230763;
    public static final int abc_action_bar_item_background_material = 2131230764;
    public static final int abc_btn_borderless_material = 2131230765;
    public static final int abc_btn_check_material = 2131230766;
    /**
     * The base name and its _anim variant sit on adjacent numbers, 2131230766 and 2131230767. This
     * is because the shorter name sorts first alphabetically, the same rule that orders most of
     * this table.
     */
    public static final int abc_btn_check_material_anim = 2131230767;
    /**
     * The _000 and _015 suffixes sort as text, so 000 comes before 015 and takes the lower ID,
     * 2131230768 against 2131230769.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230768;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230769;
    public static final int abc_btn_colored_material = 2131230770;
    public static final int abc_btn_default_mtrl_shape = 2131230771;
    public static final int abc_btn_radio_material = 2131230772;
    public static final int abc_btn_radio_material_anim = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230774;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230775;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230776;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230777;
    public static final int abc_cab_background_internal_bg = 2131230778;
    public static final int abc_cab_background_top_material = 2131230779;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230780;
    public static final int abc_control_background_material = 2131230781;
    public static final int abc_dialog_material_background = 2131230782;
    public static final int abc_edit_text_material = 2131230783;
    public static final int abc_ic_ab_back_material = 2131230784;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230785;
    public static final int abc_ic_clear_material = 2131230786;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230787;
    public static final int abc_ic_go_search_api_material = 2131230788;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230789;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230790;
    public static final int abc_ic_menu_overflow_material = 2131230791;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230792;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230793;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230794;
    public static final int abc_ic_search_api_material = 2131230795;
    public static final int abc_ic_voice_search_api_material = 2131230796;
    /**
     * The holo_dark and holo_light pairs here differ by exactly one, since "dark" sorts before
     * "light". The same dark-then-light step of one recurs through much of the table, for example
     * 2131230797 and 2131230798.
     */
    public static final int abc_item_background_holo_dark = 2131230797;
    public static final int abc_item_background_holo_light = 2131230798;
    public static final int abc_list_divider_material = 2131230799;
    public static final int abc_list_divider_mtrl_alpha = 2131230800;
    public static final int abc_list_focused_holo = 2131230801;
    public static final int abc_list_longpressed_holo = 2131230802;
    public static final int abc_list_pressed_holo_dark = 2131230803;
    public static final int abc_list_pressed_holo_light = 2131230804;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230805;
    public static final int abc_list_selector_background_transition_holo_light = 2131230806;
    public static final int abc_list_selector_disabled_holo_dark = 2131230807;
    public static final int abc_list_selector_disabled_holo_light = 2131230808;
    public static final int abc_list_selector_holo_dark = 2131230809;
    public static final int abc_list_selector_holo_light = 2131230810;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230811;
    public static final int abc_popup_background_mtrl_mult = 2131230812;
    public static final int abc_ratingbar_indicator_material = 2131230813;
    public static final int abc_ratingbar_material = 2131230814;
    public static final int abc_ratingbar_small_material = 2131230815;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230816;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230817;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230818;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230819;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230820;
    public static final int abc_seekbar_thumb_material = 2131230821;
    public static final int abc_seekbar_tick_mark_material = 2131230822;
    public static final int abc_seekbar_track_material = 2131230823;
    public static final int abc_spinner_mtrl_am_alpha = 2131230824;
    public static final int abc_spinner_textfield_background_material = 2131230825;
    public static final int abc_star_black_48dp = 2131230826;
    public static final int abc_star_half_black_48dp = 2131230827;
    public static final int abc_switch_thumb_material = 2131230828;
    public static final int abc_switch_track_mtrl_alpha = 2131230829;
    public static final int abc_tab_indicator_material = 2131230830;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230831;
    public static final int abc_text_cursor_material = 2131230832;
    public static final int abc_text_select_handle_left_mtrl = 2131230833;
    public static final int abc_text_select_handle_middle_mtrl = 2131230834;
    public static final int abc_text_select_handle_right_mtrl = 2131230835;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230836;
    public static final int abc_textfield_default_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230839;
    public static final int abc_textfield_search_material = 2131230840;
    /**
     * This is the last value of the abc_ run. The next field jumps from 2131230841 to 2131230858,
     * leaving 16 numbers with no field here. Callers must not assume the IDs are contiguous or
     * loop over a numeric range to find drawables.
     */
    public static final int abc_vector_test = 2131230841;
    public static final int available_instruments_background_dark = 2131230858;
    public static final int available_instruments_background_light = 2131230859;
    public static final int avd_hide_password = 2131230860;
    public static final int avd_show_password = 2131230861;
    /**
     * The number 2131230862, between avd_show_password and this field, has no constant here. This
     * is another small hole in an otherwise rising sequence.
     */
    public static final int badge_background = 2131230863;

    /**
     * This field appears before the blue_outline_ group in the file, but its value 2131230932
     * falls after btn_radio_on_to_off_mtrl_animation (2131230931) and before
     * calendar_selected_cell_underlay_dark (2131230937). That matches the alphabetical position of
     * its name. The order of declarations has no effect on lookups.
     */
    public static final int buy_no_background = 2131230932;
    public static final int blue_outline_available_blue_background_no_top_bottom_or_right = 2131230870;
    public static final int blue_outline_black_background = 2131230871;
    /**
     * The "_without_top" suffix sorts after the bare name, giving 2131230873. The number
     * 2131230872 has no constant in this class.
     */
    public static final int blue_outline_black_background_without_top = 2131230873;
    public static final int blue_outline_light_background = 2131230874;
    public static final int blue_outline_quote_background_without_top = 2131230875;
    public static final int blue_outline_quote_background_without_top_light = 2131230876;
    public static final int blue_outline_quote_blue_background_without_top_or_right = 2131230877;
    /**
     * The btn_ group starts at 2131230924, 47 above the last blue_outline value of 2131230877.
     * Each checked/unchecked and off/on state has its own field with a consecutive number.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230924;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230925;
    public static final int btn_checkbox_unchecked_mtrl = 2131230926;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230927;
    public static final int btn_radio_off_mtrl = 2131230928;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230929;
    public static final int btn_radio_on_mtrl = 2131230930;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230931;
    /**
     * After 2131230931 the sequence skips to 2131230937, and the dark/light calendar underlays
     * again sit one apart.
     */
    public static final int calendar_selected_cell_underlay_dark = 2131230937;
    public static final int calendar_selected_cell_underlay_light = 2131230938;

    /**
     * The ch_ block runs without gaps from 2131230945 to 2131230957. Most entries come as a base
     * name followed by _sel and _unsel, but ch_maximize (2131230951) stands alone between the
     * fullscreen and settings triples.
     */
    public static final int ch_exitfull = 2131230945;
    public static final int ch_exitfull_sel = 2131230946;
    public static final int ch_exitfull_unsel = 2131230947;
    public static final int ch_fullscreen = 2131230948;
    public static final int ch_fullscreen_sel = 2131230949;
    public static final int ch_fullscreen_unsel = 2131230950;
    public static final int ch_maximize = 2131230951;
    public static final int ch_settings = 2131230952;
    public static final int ch_settings_sel = 2131230953;
    public static final int ch_settings_unsel = 2131230954;
    public static final int ch_tools = 2131230955;
    public static final int ch_tools_sel = 2131230956;
    public static final int ch_tools_unsel = 2131230957;

    /**
     * The white variant is declared first but carries the higher number, 2131230961 against
     * 2131230960 for black, because "black" sorts before "white". Code must refer to each by name
     * rather than by relative value.
     */
    public static final int chart_cancel_white = 2131230961;
    public static final int chart_cancel_black = 2131230960;
    /**
     * The numbers 2131230962 and 2131230963 are skipped before the interval scroll arrows. Each
     * arrow direction pairs its base with a _light variant one higher.
     */
    public static final int chart_interval_scroll_left_arrow = 2131230964;
    public static final int chart_interval_scroll_left_arrow_light = 2131230965;
    public static final int chart_interval_scroll_right_arrow = 2131230966;
    public static final int chart_interval_scroll_right_arrow_light = 2131230967;
    /**
     * The chartbtn_icon_ block spans 120 fields from 2131230974 to 2131231093 with no gaps, so
     * each value equals 2131230974 plus its position in the block. For example, macd at 2131231038
     * is 64 past the start. Being compile-time constants, these fields can also serve as case
     * labels in a switch.
     */
    public static final int chartbtn_icon_adx = 2131230974;
    public static final int chartbtn_icon_adx_deselected = 2131230975;
    public static final int chartbtn_icon_apitchfork = 2131230976;
    public static final int chartbtn_icon_apitchfork_deselected = 2131230977;
    public static final int chartbtn_icon_ask = 2131230978;
    public static final int chartbtn_icon_ask_deselected = 2131230979;
    public static final int chartbtn_icon_atr = 2131230980;
    public static final int chartbtn_icon_atr_deselected = 2131230981;
    public static final int chartbtn_icon_avg = 2131230982;
    public static final int chartbtn_icon_avg_deselected = 2131230983;
    public static final int chartbtn_icon_awesomeoscillator = 2131230984;
    public static final int chartbtn_icon_awesomeoscillator_deselected = 2131230985;
    public static final int chartbtn_icon_bid = 2131230986;
    public static final int chartbtn_icon_bid_deselected = 2131230987;
    public static final int chartbtn_icon_bollingerbands = 2131230988;
    public static final int chartbtn_icon_bollingerbands_deselected = 2131230989;
    public static final int chartbtn_icon_bop = 2131230990;
    public static final int chartbtn_icon_bop_deselected = 2131230991;
    public static final int chartbtn_icon_candlestick = 2131230992;
    public static final int chartbtn_icon_candlestick_deselected = 2131230993;
    public static final int chartbtn_icon_cci = 2131230994;
    public static final int chartbtn_icon_cci_deselected = 2131230995;
    public static final int chartbtn_icon_charttype = 2131230996;
    public static final int chartbtn_icon_charttype_deselected = 2131230997;
    public static final int chartbtn_icon_close = 2131230998;
    public static final int chartbtn_icon_close_deselected = 2131230999;
    public static final int chartbtn_icon_closeprice = 2131231000;
    public static final int chartbtn_icon_closeprice_deselected = 2131231001;
    /**
     * Unlike its neighbours, this entry pairs with a _light variant rather than _deselected. So
     * 2131231002 and 2131231003 are the two forms of the same button, not a selected/deselected
     * state pair.
     */
    public static final int chartbtn_icon_decrease_number = 2131231002;
    public static final int chartbtn_icon_decrease_number_light = 2131231003;
    public static final int chartbtn_icon_drawtools = 2131231004;
    public static final int chartbtn_icon_drawtools_deselected = 2131231005;
    public static final int chartbtn_icon_ema = 2131231006;
    public static final int chartbtn_icon_ema_deselected = 2131231007;
    public static final int chartbtn_icon_fast = 2131231008;
    public static final int chartbtn_icon_fast_deselected = 2131231009;
    public static final int chartbtn_icon_fib_arc = 2131231010;
    public static final int chartbtn_icon_fib_arc_deselected = 2131231011;
    public static final int chartbtn_icon_fib_fan = 2131231012;
    public static final int chartbtn_icon_fib_fan_deselected = 2131231013;
    public static final int chartbtn_icon_fib_retracement = 2131231014;
    public static final int chartbtn_icon_fib_retracement_deselected = 2131231015;
    public static final int chartbtn_icon_fib_timezone = 2131231016;
    public static final int chartbtn_icon_fib_timezone_deselected = 2131231017;
    /**
     * The base name here is chartbtn_icon_fract, but its paired entry at 2131231019 is named
     * chartbtn_icon_fractals_deselected. Code looking up the second form must use that exact name.
     */
    public static final int chartbtn_icon_fract = 2131231018;
    public static final int chartbtn_icon_fractals_deselected = 2131231019;
    public static final int chartbtn_icon_freeline = 2131231020;
    public static final int chartbtn_icon_freeline_deselected = 2131231021;
    public static final int chartbtn_icon_heikin = 2131231022;
    public static final int chartbtn_icon_heikin_deselected = 2131231023;
    public static final int chartbtn_icon_high = 2131231024;
    public static final int chartbtn_icon_high_deselected = 2131231025;
    public static final int chartbtn_icon_horizontal_ray = 2131231026;
    public static final int chartbtn_icon_horizontal_ray_deselected = 2131231027;
    public static final int chartbtn_icon_horizontalline = 2131231028;
    public static final int chartbtn_icon_horizontalline_deselected = 2131231029;
    public static final int chartbtn_icon_ichimoku = 2131231030;
    public static final int chartbtn_icon_ichimoku_deselected = 2131231031;
    /**
     * As with decrease_number, the increase_number variant pairs with _light at 2131231033, not
     * with a _deselected form.
     */
    public static final int chartbtn_icon_increase_number = 2131231032;
    public static final int chartbtn_icon_increase_number_light = 2131231033;
    public static final int chartbtn_icon_indicators = 2131231034;
    public static final int chartbtn_icon_indicators_deselected = 2131231035;
    public static final int chartbtn_icon_low = 2131231036;
    public static final int chartbtn_icon_low_deselected = 2131231037;
    public static final int chartbtn_icon_macd = 2131231038;
    public static final int chartbtn_icon_macd_deselected = 2131231039;
    public static final int chartbtn_icon_minmax = 2131231040;
    public static final int chartbtn_icon_minmax_deselected = 2131231041;
    public static final int chartbtn_icon_momentum = 2131231042;
    public static final int chartbtn_icon_momentum_deselected = 2131231043;
    /**
     * Order-book and OHLC icons follow the usual base-then-_deselected rule, each pair differing
     * by one: 2131231044/2131231045 and 2131231046/2131231047.
     */
    public static final int chartbtn_icon_ob = 2131231044;
    public static final int chartbtn_icon_ob_deselected = 2131231045;
    public static final int chartbtn_icon_ohcl = 2131231046;
    public static final int chartbtn_icon_ohcl_deselected = 2131231047;
    public static final int chartbtn_icon_open = 2131231048;
    public static final int chartbtn_icon_open_deselected = 2131231049;
    public static final int chartbtn_icon_orders = 2131231050;
    public static final int chartbtn_icon_orders_deselected = 2131231051;
    public static final int chartbtn_icon_overlays = 2131231052;
    public static final int chartbtn_icon_overlays_deselected = 2131231053;
    public static final int chartbtn_icon_parabolicsar = 2131231054;
    public static final int chartbtn_icon_parabolicsar_deselected = 2131231055;
    public static final int chartbtn_icon_pivotpoints = 2131231056;
    public static final int chartbtn_icon_pivotpoints_deselected = 2131231057;
    public static final int chartbtn_icon_pivotpointsline = 2131231058;
    public static final int chartbtn_icon_pivotpointsline_deselected = 2131231059;
    /**
     * Here the _deselected entry comes before its base, because "quad_" sorts ahead of "quadr"
     * (the underscore, 0x5F, is below 'r', 0x72). As a result, chartbtn_icon_quad_deselected is
     * 2131231060 and chartbtn_icon_quadrantlines is 2131231061.
     */
    public static final int chartbtn_icon_quad_deselected = 2131231060;
    public static final int chartbtn_icon_quadrantlines = 2131231061;
    public static final int chartbtn_icon_roc = 2131231062;
    public static final int chartbtn_icon_roc_deselected = 2131231063;
    public static final int chartbtn_icon_rsi = 2131231064;
    public static final int chartbtn_icon_rsi_deselected = 2131231065;
    public static final int chartbtn_icon_slowstochastic = 2131231066;
    public static final int chartbtn_icon_slowstochastic_deselected = 2131231067;
    public static final int chartbtn_icon_sma = 2131231068;
    public static final int chartbtn_icon_sma_deselected = 2131231069;
    public static final int chartbtn_icon_speedline = 2131231070;
    public static final int chartbtn_icon_speedline_deselected = 2131231071;
    public static final int chartbtn_icon_starc = 2131231072;
    public static final int chartbtn_icon_starc_deselected = 2131231073;
    public static final int chartbtn_icon_stddev = 2131231074;
    public static final int chartbtn_icon_stddev_deselected = 2131231075;
    public static final int chartbtn_icon_stochastic = 2131231076;
    public static final int chartbtn_icon_stochastic_deselected = 2131231077;
    public static final int chartbtn_icon_stochrsi = 2131231078;
    public static final int chartbtn_icon_stochrsi_deselected = 2131231079;
    public static final int chartbtn_icon_trades = 2131231080;
    public static final int chartbtn_icon_trades_deselected = 2131231081;
    public static final int chartbtn_icon_ultimateoscillator = 2131231082;
    public static final int chartbtn_icon_ultimateoscillator_deselected = 2131231083;
    /**
     * The selected form is chartbtn_icon_vector at 2131231084, while its companion is named
     * chartbtn_icon_vector_line_deselected at 2131231085. Both names must be used exactly as
     * written.
     */
    public static final int chartbtn_icon_vector = 2131231084;
    public static final int chartbtn_icon_vector_line_deselected = 2131231085;
    public static final int chartbtn_icon_verticalline = 2131231086;
    public static final int chartbtn_icon_verticalline_deselected = 2131231087;
    public static final int chartbtn_icon_volume = 2131231088;
    public static final int chartbtn_icon_volume_deselected = 2131231089;
    public static final int chartbtn_icon_williamr = 2131231090;
    public static final int chartbtn_icon_williamr_deselected = 2131231091;
    public static final int chartbtn_icon_wma = 2131231092;
    public static final int chartbtn_icon_wma_deselected = 2131231093;
    /**
     * The chevron_ and close_button_ entries continue the run without a break, from 2131231094 to
     * 2131231101, right after the last chartbtn value.
     */
    public static final int chevron_down = 2131231094;
    public static final int chevron_left = 2131231095;
    public static final int chevron_left_padding = 2131231096;
    public static final int chevron_right = 2131231097;
    public static final int chevron_right_padding = 2131231098;
    public static final int chevron_right_small = 2131231099;
    public static final int close_button_dark = 2131231100;
    public static final int close_button_light = 2131231101;
    /**
     * The number 2131231102 has no field, so the color picker backgrounds start at 2131231103.
     */
    public static final int color_picker_bg_dark = 2131231103;
    public static final int color_picker_bg_light = 2131231104;
    /**
     * From 2131231104 the sequence jumps to 2131231188. This is the largest gap so far, 83 numbers
     * with no constant in this class.
     */
    public static final int dark_button_selector = 2131231188;
    public static final int design_fab_background = 2131231194;
    public static final int design_ic_visibility = 2131231195;
    public static final int design_ic_visibility_off = 2131231196;
    public static final int design_password_eye = 2131231197;
    public static final int design_snackbar_background = 2131231198;
    /**
     * The dom_ pair sits at 2131231205 and 2131231206, again dark then light.
     */
    public static final int dom_background_dark = 2131231205;
    public static final int dom_background_light = 2131231206;
    /**
     * This field is declared before drag_handles but has the higher value, 2131231212 against
     * 2131231208, because "drag" sorts before "draw".
     */
    public static final int drawing_overlay_rectangle = 2131231212;

    public static final int drag_handles = 2131231208;
    public static final int drag_handles_horizontal = 2131231209;

    public static final int entry_order_icon = 2131231228;
    /**
     * The field_button_ and floating_keypad_ entries fill 2131231229 to 2131231242 with no gaps,
     * in seven dark/light pairs where each light value is its dark value plus one.
     */
    public static final int field_button_selected_dark = 2131231229;
    public static final int field_button_selected_light = 2131231230;
    public static final int field_button_selector_dark = 2131231231;
    public static final int field_button_selector_light = 2131231232;
    public static final int field_button_unselected_dark = 2131231233;
    public static final int field_button_unselected_light = 2131231234;
    public static final int floating_keypad_background_dark = 2131231235;
    public static final int floating_keypad_background_light = 2131231236;
    public static final int floating_keypad_background_normal_dark = 2131231237;
    public static final int floating_keypad_background_normal_light = 2131231238;
    public static final int floating_keypad_background_pressed_dark = 2131231239;
    public static final int floating_keypad_background_pressed_light = 2131231240;
    public static final int floating_keypad_background_shadow_dark = 2131231241;
    public static final int floating_keypad_background_shadow_light = 2131231242;
    /**
     * The number after ic_add (2131231297) is not ic_add_light. Two numbers, 2131231298 and
     * 2131231299, are skipped, so ic_add_light is 2131231300.
     */
    public static final int ic_add = 2131231297;
    public static final int ic_add_light = 2131231300;
    public static final int ic_add_pressed = 2131231301;
    public static final int ic_add_pressed_light = 2131231302;
    public static final int ic_add_selected = 2131231303;
    public static final int ic_arrow_back_black_24 = 2131231307;
    public static final int ic_clear_black_24 = 2131231332;
    public static final int ic_clock_black_24dp = 2131231333;
    public static final int ic_color_picker_checkmark = 2131231336;
    public static final int ic_fullscreen = 2131231353;
    public static final int ic_fullscreen_exit = 2131231354;
    public static final int ic_keyboard_black_24dp = 2131231367;
    public static final int ic_m3_chip_check = 2131231373;
    public static final int ic_m3_chip_checked_circle = 2131231374;
    public static final int ic_m3_chip_close = 2131231375;
    /**
     * The ic_minus family uses the same five suffixes as ic_add, but here the five values run
     * consecutively from 2131231383 to 2131231387. The two families are not offset by a fixed
     * amount.
     */
    public static final int ic_minus = 2131231383;
    public static final int ic_minus_light = 2131231384;
    public static final int ic_minus_pressed = 2131231385;
    public static final int ic_minus_pressed_light = 2131231386;
    public static final int ic_minus_selected = 2131231387;
    public static final int ic_mtrl_checked_circle = 2131231388;
    public static final int ic_mtrl_chip_checked_black = 2131231389;
    public static final int ic_mtrl_chip_checked_circle = 2131231390;
    public static final int ic_mtrl_chip_close_circle = 2131231391;
    public static final int ic_orders = 2131231409;
    /**
     * The price-signal icon and its selected and selected_light states take three consecutive
     * numbers, 2131231416 to 2131231418.
     */
    public static final int ic_price_signal = 2131231416;
    public static final int ic_price_signal_selected = 2131231417;
    public static final int ic_price_signal_selected_light = 2131231418;
    public static final int ic_refresh_arrow = 2131231423;
    public static final int ic_search_black_24 = 2131231427;
    public static final int ic_site_settings = 2131231434;
    public static final int ic_transparent_stroke = 2131231439;

    /**
     * The number 2131231440, between ic_transparent_stroke and ic_warning, has no constant in this
     * class.
     */
    public static final int ic_warning = 2131231441;
    public static final int line_with_handle = 2131231449;
    public static final int line_with_handle_light = 2131231450;
    public static final int listview_scrollbar_track_vertical = 2131231451;
    /**
     * The m3_ group fills 2131231454 to 2131231464 without gaps, and the material_ group that
     * follows fills 2131231490 to 2131231499.
     */
    public static final int m3_appbar_background = 2131231454;
    public static final int m3_avd_hide_password = 2131231455;
    public static final int m3_avd_show_password = 2131231456;
    public static final int m3_password_eye = 2131231457;
    public static final int m3_popupmenu_background_overlay = 2131231458;
    public static final int m3_radiobutton_ripple = 2131231459;
    public static final int m3_selection_control_ripple = 2131231460;
    public static final int m3_tabs_background = 2131231461;
    public static final int m3_tabs_line_indicator = 2131231462;
    public static final int m3_tabs_rounded_line_indicator = 2131231463;
    public static final int m3_tabs_transparent_background = 2131231464;
    public static final int material_cursor_drawable = 2131231490;
    public static final int material_ic_calendar_black_24dp = 2131231491;
    public static final int material_ic_clear_black_24dp = 2131231492;
    public static final int material_ic_edit_black_24dp = 2131231493;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231494;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231495;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231496;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231497;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231498;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231499;
    public static final int modify_button_dark = 2131231542;
    public static final int modify_button_light = 2131231543;
    /**
     * The mtrl_ block runs unbroken for 37 fields, from 2131231548 to 2131231584.
     */
    public static final int mtrl_bottomsheet_drag_handle = 2131231548;
    public static final int mtrl_checkbox_button = 2131231549;
    public static final int mtrl_checkbox_button_checked_unchecked = 2131231550;
    public static final int mtrl_checkbox_button_icon = 2131231551;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231552;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231553;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231554;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231555;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231556;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231557;
    public static final int mtrl_checkbox_button_unchecked_checked = 2131231558;
    public static final int mtrl_dialog_background = 2131231559;
    public static final int mtrl_dropdown_arrow = 2131231560;
    public static final int mtrl_ic_arrow_drop_down = 2131231561;
    public static final int mtrl_ic_arrow_drop_up = 2131231562;
    public static final int mtrl_ic_cancel = 2131231563;
    public static final int mtrl_ic_check_mark = 2131231564;
    public static final int mtrl_ic_checkbox_checked = 2131231565;
    public static final int mtrl_ic_checkbox_unchecked = 2131231566;
    public static final int mtrl_ic_error = 2131231567;
    public static final int mtrl_ic_indeterminate = 2131231568;
    public static final int mtrl_navigation_bar_item_background = 2131231569;
    public static final int mtrl_popupmenu_background = 2131231570;
    public static final int mtrl_popupmenu_background_overlay = 2131231571;
    /**
     * Each switch-thumb state and transition has its own field, ordered alphabetically by suffix.
     * For example, checked (2131231573) comes before checked_pressed (2131231574).
     */
    public static final int mtrl_switch_thumb = 2131231572;
    public static final int mtrl_switch_thumb_checked = 2131231573;
    public static final int mtrl_switch_thumb_checked_pressed = 2131231574;
    public static final int mtrl_switch_thumb_checked_unchecked = 2131231575;
    public static final int mtrl_switch_thumb_pressed = 2131231576;
    public static final int mtrl_switch_thumb_pressed_checked = 2131231577;
    public static final int mtrl_switch_thumb_pressed_unchecked = 2131231578;
    public static final int mtrl_switch_thumb_unchecked = 2131231579;
    public static final int mtrl_switch_thumb_unchecked_checked = 2131231580;
    public static final int mtrl_switch_thumb_unchecked_pressed = 2131231581;
    public static final int mtrl_switch_track = 2131231582;
    public static final int mtrl_switch_track_decoration = 2131231583;
    public static final int mtrl_tabs_default_indicator = 2131231584;
    public static final int n_arrow = 2131231585;
    public static final int navigation_empty_icon = 2131231586;
    /**
     * The notification_ entries run from 2131231610 to 2131231617, then skip 2131231618 before
     * notification_template_icon_bg at 2131231619.
     */
    public static final int notification_action_background = 2131231610;
    public static final int notification_bg = 2131231611;
    public static final int notification_bg_low = 2131231612;
    public static final int notification_bg_low_normal = 2131231613;
    public static final int notification_bg_low_pressed = 2131231614;
    public static final int notification_bg_normal = 2131231615;
    public static final int notification_bg_normal_pressed = 2131231616;
    public static final int notification_icon_background = 2131231617;
    public static final int notification_template_icon_bg = 2131231619;
    public static final int notification_template_icon_low_bg = 2131231620;
    public static final int notification_tile_bg = 2131231621;
    public static final int notify_panel_notification_icon_bg = 2131231622;
    public static final int numpad_delete_button_dark = 2131231623;
    public static final int numpad_delete_button_light = 2131231624;
    public static final int overlay_value_edittext = 2131231631;
    public static final int overlay_value_edittext_light = 2131231632;
    /**
     * Between overlay_value_edittext_light (2131231632) and this field, 237 numbers (2131231633 to
     * 2131231869) have no constant here. This is the widest gap in the table.
     */
    public static final int portfolio_scrollbar_thumb_vertical_dark = 2131231870;
    public static final int portfolio_scrollbar_thumb_vertical_light = 2131231871;
    public static final int price_signal_button = 2131231876;
    public static final int price_signal_button_light = 2131231877;
    public static final int quotes_sel = 2131231884;
    public static final int quotes_unsel = 2131231885;
    /**
     * Each radio state appears twice, as a base name and a _png name, on adjacent numbers such as
     * 2131231886 and 2131231887. Callers must choose the name they need.
     */
    public static final int radio_sel = 2131231886;
    public static final int radio_sel_png = 2131231887;
    public static final int radio_unsel_dark = 2131231888;
    public static final int radio_unsel_dark_png = 2131231889;
    public static final int radio_unsel_light = 2131231890;
    public static final int radio_unsel_light_png = 2131231891;
    /**
     * The reduce_ pair at 2131231906 and 2131231907 keeps the dark-then-light step of one, and the
     * same holds for the secondary_button_selector_ pair at 2131231918 and 2131231919.
     */
    public static final int reduce_button_dark = 2131231906;
    public static final int reduce_button_light = 2131231907;
    public static final int remove_indicator_button = 2131231912;
    public static final int secondary_button_selector_dark = 2131231918;
    public static final int secondary_button_selector_light = 2131231919;

    /**
     * This field's value, 2131231922, lies 990 above buy_no_background (2131230932), because the
     * two names sort far apart. Their values carry no arithmetic relationship.
     */
    public static final int sell_no_background = 2131231922;
    /**
     * The light submit button is 2131231935, three above the base at 2131231932. Unlike most
     * dark/light pairs here, its numbers are not adjacent.
     */
    public static final int submit_button = 2131231932;
    public static final int submit_button_light = 2131231935;
    public static final int test_level_drawable = 2131231942;
    public static final int time_interval_text_color = 2131231945;
    /**
     * The tooltip_frame_ pair and the trade_order_row_background_ pair each keep the
     * dark-then-light step of one: 2131231946/2131231947 and 2131231950/2131231951.
     */
    public static final int tooltip_frame_dark = 2131231946;
    public static final int tooltip_frame_light = 2131231947;
    public static final int top_background_shadow = 2131231948;
    public static final int trade_order_row_background_dark = 2131231950;
    public static final int trade_order_row_background_light = 2131231951;
    /**
     * This is the largest value in the table, 2131231953, or 0x7F0804D1 with entry part 1233. The
     * smallest is 2131230763, so 419 fields spread over a range of 1191 possible numbers, and most
     * numbers in the range have no field here.
     */
    public static final int trashcan = 2131231953;
}
