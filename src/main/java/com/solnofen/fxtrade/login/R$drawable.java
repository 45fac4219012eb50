/*
 * Integer constants naming drawable resources for Android's resource system. Callers pass a
 * constant to platform or library calls that take a drawable resource ID, and those calls look the
 * value up in the packaged resource table to load the image, shape, selector or animation. The
 * fields hold no state and need no call order; each one is a compile-time constant that the Java
 * compiler copies into every class that reads it. Values rise strictly from the first field to the
 * last, so no two names share an ID, but the sequence skips ranges.
 */
package com.solnofen.fxtrade.login;

/**
 * Holds only static final fields and declares no methods, so an instance of the class would carry
 * nothing. Every value lies between 0x7F08002B and 0x7F0804D8. The top byte 0x7F is below 0x80, so
 * each value is a positive int and signed comparisons or sorting keep the declared order. None of
 * the values is 0, the value the platform treats as no resource. All of them are constant
 * variables, so they can serve as case labels in a switch.
 */
public final class R$drawable {
    /**
     * Lowest value in the table, 0x7F08002B. Every constant shares the upper 16 bits 0x7F08 and
     * differs only in the low 16 bits, here 0x002B, which is 43. Because referencing classes hold
     * a copy of the number, changing it here without rebuilding them leaves them with the old
     * value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7F08002B;
    public static final int abc_action_bar_item_background_material = 0x7F08002C;
    public static final int abc_btn_borderless_material = 0x7F08002D;
    public static final int abc_btn_check_material = 0x7F08002E;
    public static final int abc_btn_check_material_anim = 0x7F08002F;
    /**
     * The _000 and _015 forms of the check transition take the consecutive values 0x7F080030 and
     * 0x7F080031. The radio forms below follow the same layout at 0x7F080036 and 0x7F080037.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7F080030;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7F080031;
    public static final int abc_btn_colored_material = 0x7F080032;
    public static final int abc_btn_default_mtrl_shape = 0x7F080033;
    public static final int abc_btn_radio_material = 0x7F080034;
    public static final int abc_btn_radio_material_anim = 0x7F080035;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7F080036;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7F080037;
    /**
     * The two switch entries differ only in their numeric suffixes, 00001 and 00012, and sit at
     * adjacent values 0x7F080038 and 0x7F080039. A caller has to name each one, because the suffix
     * cannot be turned into an ID by arithmetic.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7F080038;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7F080039;
    public static final int abc_cab_background_internal_bg = 0x7F08003A;
    public static final int abc_cab_background_top_material = 0x7F08003B;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7F08003C;
    public static final int abc_control_background_material = 0x7F08003D;
    public static final int abc_dialog_material_background = 0x7F08003E;
    public static final int abc_edit_text_material = 0x7F08003F;
    public static final int abc_ic_ab_back_material = 0x7F080040;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7F080041;
    public static final int abc_ic_clear_material = 0x7F080042;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7F080043;
    public static final int abc_ic_go_search_api_material = 0x7F080044;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7F080045;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7F080046;
    public static final int abc_ic_menu_overflow_material = 0x7F080047;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7F080048;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7F080049;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7F08004A;
    public static final int abc_ic_search_api_material = 0x7F08004B;
    public static final int abc_ic_voice_search_api_material = 0x7F08004C;
    public static final int abc_item_background_holo_dark = 0x7F08004D;
    public static final int abc_item_background_holo_light = 0x7F08004E;
    public static final int abc_list_divider_material = 0x7F08004F;
    public static final int abc_list_divider_mtrl_alpha = 0x7F080050;
    public static final int abc_list_focused_holo = 0x7F080051;
    public static final int abc_list_longpressed_holo = 0x7F080052;
    public static final int abc_list_pressed_holo_dark = 0x7F080053;
    public static final int abc_list_pressed_holo_light = 0x7F080054;
    /**
     * The holo list selector entries come in dark and light forms with neighbouring values, for
     * example 0x7F080055 and 0x7F080056 here. Code that picks by theme should pick between the two
     * named fields and not add 1 to the dark value, since other pairs in the table are not ordered
     * dark first.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7F080055;
    public static final int abc_list_selector_background_transition_holo_light = 0x7F080056;
    public static final int abc_list_selector_disabled_holo_dark = 0x7F080057;
    public static final int abc_list_selector_disabled_holo_light = 0x7F080058;
    public static final int abc_list_selector_holo_dark = 0x7F080059;
    public static final int abc_list_selector_holo_light = 0x7F08005A;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7F08005B;
    public static final int abc_popup_background_mtrl_mult = 0x7F08005C;
    public static final int abc_ratingbar_indicator_material = 0x7F08005D;
    public static final int abc_ratingbar_material = 0x7F08005E;
    public static final int abc_ratingbar_small_material = 0x7F08005F;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7F080060;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7F080061;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7F080062;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7F080063;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7F080064;
    public static final int abc_seekbar_thumb_material = 0x7F080065;
    public static final int abc_seekbar_tick_mark_material = 0x7F080066;
    public static final int abc_seekbar_track_material = 0x7F080067;
    public static final int abc_spinner_mtrl_am_alpha = 0x7F080068;
    public static final int abc_spinner_textfield_background_material = 0x7F080069;
    public static final int abc_star_black_48dp = 0x7F08006A;
    public static final int abc_star_half_black_48dp = 0x7F08006B;
    public static final int abc_switch_thumb_material = 0x7F08006C;
    public static final int abc_switch_track_mtrl_alpha = 0x7F08006D;
    public static final int abc_tab_indicator_material = 0x7F08006E;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7F08006F;
    public static final int abc_text_cursor_material = 0x7F080070;
    public static final int abc_text_select_handle_left_mtrl = 0x7F080071;
    public static final int abc_text_select_handle_middle_mtrl = 0x7F080072;
    public static final int abc_text_select_handle_right_mtrl = 0x7F080073;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7F080074;
    public static final int abc_textfield_default_mtrl_alpha = 0x7F080075;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7F080076;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7F080077;
    public static final int abc_textfield_search_material = 0x7F080078;
    /**
     * Last of the abc_ prefix block, at 0x7F080079. The next field jumps to 0x7F080084, so a loop
     * that counts upward from one of these values reaches numbers this class does not declare.
     */
    public static final int abc_vector_test = 0x7F080079;
    public static final int autofill_inline_suggestion_chip_background = 0x7F080084;
    /**
     * The available_instruments background comes in dark and light forms at 0x7F08008A and
     * 0x7F08008B. Many screens in this table use the same _dark and _light split, so any code that
     * switches theme must handle both fields of each pair.
     */
    public static final int available_instruments_background_dark = 0x7F08008A;
    public static final int available_instruments_background_light = 0x7F08008B;
    /**
     * Hide and show password forms sit side by side at 0x7F08008C and 0x7F08008D. The m3_avd forms
     * further down, 0x7F0802DF and 0x7F0802E0, use the same hide-then-show order.
     */
    public static final int avd_hide_password = 0x7F08008C;
    public static final int avd_show_password = 0x7F08008D;
    public static final int background_image = 0x7F08008E;
    public static final int badge_background = 0x7F08008F;
    /**
     * Four entries share the black_toggle_button stem: the base at 0x7F080091, then the _selected,
     * _text_color and _unselected forms at the next three values. The _text_color name still
     * denotes a drawable ID, because it sits in this drawable table.
     */
    public static final int black_toggle_button = 0x7F080091;
    public static final int black_toggle_button_selected = 0x7F080092;
    public static final int black_toggle_button_text_color = 0x7F080093;
    public static final int black_toggle_button_unselected = 0x7F080094;
    public static final int blue_button = 0x7F080095;
    /**
     * This long name spells out which edges of the outline it refers to, and its value 0x7F080096
     * differs from the nearby blue_outline variants. Pick the variant by exact name, since the
     * values do not group by meaning.
     */
    public static final int blue_outline_available_blue_background_no_top_bottom_or_right = 0x7F080096;
    public static final int blue_outline_black_background = 0x7F080097;
    public static final int blue_outline_black_background_without_top = 0x7F080099;
    public static final int blue_outline_light_background = 0x7F08009A;
    public static final int blue_outline_quote_background_without_top = 0x7F08009B;
    public static final int blue_outline_quote_background_without_top_light = 0x7F08009C;
    public static final int blue_outline_quote_blue_background_without_top_or_right = 0x7F08009D;
    public static final int blue_rect_button = 0x7F08009E;
    public static final int brand_corporate_header = 0x7F08009F;
    public static final int brand_header = 0x7F0800A0;
    /**
     * The checkbox and radio entries come as a static form plus a transition form for each
     * direction. For example, checkbox checked is 0x7F0800CC and its checked_to_unchecked
     * animation is 0x7F0800CD, and the radio on and off states run 0x7F0800D0 through 0x7F0800D3.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7F0800CC;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7F0800CD;
    public static final int btn_checkbox_unchecked_mtrl = 0x7F0800CE;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7F0800CF;
    public static final int btn_radio_off_mtrl = 0x7F0800D0;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7F0800D1;
    public static final int btn_radio_on_mtrl = 0x7F0800D2;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7F0800D3;
    public static final int buy_no_background = 0x7F0800D4;
    public static final int calendar_selected_cell_underlay_dark = 0x7F0800D9;
    public static final int calendar_selected_cell_underlay_light = 0x7F0800DA;
    /**
     * Most ch_ stems come as a triple of base, _sel and _unsel at three consecutive values, for
     * example exitfull at 0x7F0800E1, 0x7F0800E2 and 0x7F0800E3. ch_maximize, at 0x7F0800E7,
     * stands alone with no _sel or _unsel form.
     */
    public static final int ch_exitfull = 0x7F0800E1;
    public static final int ch_exitfull_sel = 0x7F0800E2;
    public static final int ch_exitfull_unsel = 0x7F0800E3;
    public static final int ch_fullscreen = 0x7F0800E4;
    public static final int ch_fullscreen_sel = 0x7F0800E5;
    public static final int ch_fullscreen_unsel = 0x7F0800E6;
    public static final int ch_maximize = 0x7F0800E7;
    public static final int ch_settings = 0x7F0800E8;
    public static final int ch_settings_sel = 0x7F0800E9;
    public static final int ch_settings_unsel = 0x7F0800EA;
    public static final int ch_tools = 0x7F0800EB;
    public static final int ch_tools_sel = 0x7F0800EC;
    public static final int ch_tools_unsel = 0x7F0800ED;
    /**
     * The black and white forms of chart_cancel are neighbours at 0x7F0800F0 and 0x7F0800F1. The
     * scroll-arrow entries below pair a plain form with a _light form in the same way.
     */
    public static final int chart_cancel_black = 0x7F0800F0;
    public static final int chart_cancel_white = 0x7F0800F1;
    public static final int chart_interval_scroll_left_arrow = 0x7F0800F4;
    public static final int chart_interval_scroll_left_arrow_light = 0x7F0800F5;
    public static final int chart_interval_scroll_right_arrow = 0x7F0800F6;
    public static final int chart_interval_scroll_right_arrow_light = 0x7F0800F7;
    /**
     * Most chartbtn_icon stems pair a selected form with a _deselected form at the next value. For
     * example, adx is 0x7F0800FE, which is even, and adx_deselected is 0x7F0800FF. This
     * even-then-odd pattern holds for most pairs, but some pairs further down break it.
     */
    public static final int chartbtn_icon_adx = 0x7F0800FE;
    public static final int chartbtn_icon_adx_deselected = 0x7F0800FF;
    public static final int chartbtn_icon_apitchfork = 0x7F080100;
    public static final int chartbtn_icon_apitchfork_deselected = 0x7F080101;
    public static final int chartbtn_icon_ask = 0x7F080102;
    public static final int chartbtn_icon_ask_deselected = 0x7F080103;
    public static final int chartbtn_icon_atr = 0x7F080104;
    public static final int chartbtn_icon_atr_deselected = 0x7F080105;
    public static final int chartbtn_icon_avg = 0x7F080106;
    public static final int chartbtn_icon_avg_deselected = 0x7F080107;
    public static final int chartbtn_icon_awesomeoscillator = 0x7F080108;
    public static final int chartbtn_icon_awesomeoscillator_deselected = 0x7F080109;
    public static final int chartbtn_icon_bid = 0x7F08010A;
    public static final int chartbtn_icon_bid_deselected = 0x7F08010B;
    public static final int chartbtn_icon_bollingerbands = 0x7F08010C;
    public static final int chartbtn_icon_bollingerbands_deselected = 0x7F08010D;
    public static final int chartbtn_icon_bop = 0x7F08010E;
    public static final int chartbtn_icon_bop_deselected = 0x7F08010F;
    public static final int chartbtn_icon_candlestick = 0x7F080110;
    public static final int chartbtn_icon_candlestick_deselected = 0x7F080111;
    public static final int chartbtn_icon_cci = 0x7F080112;
    public static final int chartbtn_icon_cci_deselected = 0x7F080113;
    public static final int chartbtn_icon_charttype = 0x7F080114;
    public static final int chartbtn_icon_charttype_deselected = 0x7F080115;
    public static final int chartbtn_icon_close = 0x7F080116;
    public static final int chartbtn_icon_close_deselected = 0x7F080117;
    public static final int chartbtn_icon_closeprice = 0x7F080118;
    public static final int chartbtn_icon_closeprice_deselected = 0x7F080119;
    /**
     * Unlike the icon pairs around it, the decrease_number stem pairs a plain form with a _light
     * form, at 0x7F08011A and 0x7F08011B, and has no _deselected form. increase_number, at
     * 0x7F080138 and 0x7F080139, follows the same split.
     */
    public static final int chartbtn_icon_decrease_number = 0x7F08011A;
    public static final int chartbtn_icon_decrease_number_light = 0x7F08011B;
    public static final int chartbtn_icon_drawtools = 0x7F08011C;
    public static final int chartbtn_icon_drawtools_deselected = 0x7F08011D;
    public static final int chartbtn_icon_ema = 0x7F08011E;
    public static final int chartbtn_icon_ema_deselected = 0x7F08011F;
    public static final int chartbtn_icon_fast = 0x7F080120;
    public static final int chartbtn_icon_fast_deselected = 0x7F080121;
    public static final int chartbtn_icon_fib_arc = 0x7F080122;
    public static final int chartbtn_icon_fib_arc_deselected = 0x7F080123;
    public static final int chartbtn_icon_fib_fan = 0x7F080124;
    public static final int chartbtn_icon_fib_fan_deselected = 0x7F080125;
    public static final int chartbtn_icon_fib_retracement = 0x7F080126;
    public static final int chartbtn_icon_fib_retracement_deselected = 0x7F080127;
    public static final int chartbtn_icon_fib_timezone = 0x7F080128;
    public static final int chartbtn_icon_fib_timezone_deselected = 0x7F080129;
    /**
     * Taken as they stand, chartbtn_icon_fract and chartbtn_icon_fractals_deselected do not share
     * a stem, although their values 0x7F08012A and 0x7F08012B are adjacent. A mapping between
     * selected and deselected forms that appends _deselected to a name will not reach this pair,
     * so it has to be written out.
     */
    public static final int chartbtn_icon_fract = 0x7F08012A;
    public static final int chartbtn_icon_fractals_deselected = 0x7F08012B;
    public static final int chartbtn_icon_freeline = 0x7F08012C;
    public static final int chartbtn_icon_freeline_deselected = 0x7F08012D;
    public static final int chartbtn_icon_heikin = 0x7F08012E;
    public static final int chartbtn_icon_heikin_deselected = 0x7F08012F;
    public static final int chartbtn_icon_high = 0x7F080130;
    public static final int chartbtn_icon_high_deselected = 0x7F080131;
    public static final int chartbtn_icon_horizontal_ray = 0x7F080132;
    public static final int chartbtn_icon_horizontal_ray_deselected = 0x7F080133;
    public static final int chartbtn_icon_horizontalline = 0x7F080134;
    public static final int chartbtn_icon_horizontalline_deselected = 0x7F080135;
    public static final int chartbtn_icon_ichimoku = 0x7F080136;
    public static final int chartbtn_icon_ichimoku_deselected = 0x7F080137;
    public static final int chartbtn_icon_increase_number = 0x7F080138;
    public static final int chartbtn_icon_increase_number_light = 0x7F080139;
    public static final int chartbtn_icon_indicators = 0x7F08013A;
    public static final int chartbtn_icon_indicators_deselected = 0x7F08013B;
    public static final int chartbtn_icon_low = 0x7F08013C;
    public static final int chartbtn_icon_low_deselected = 0x7F08013D;
    public static final int chartbtn_icon_macd = 0x7F08013E;
    public static final int chartbtn_icon_macd_deselected = 0x7F08013F;
    public static final int chartbtn_icon_minmax = 0x7F080140;
    public static final int chartbtn_icon_minmax_deselected = 0x7F080141;
    public static final int chartbtn_icon_momentum = 0x7F080142;
    public static final int chartbtn_icon_momentum_deselected = 0x7F080143;
    public static final int chartbtn_icon_ob = 0x7F080144;
    public static final int chartbtn_icon_ob_deselected = 0x7F080145;
    public static final int chartbtn_icon_ohcl = 0x7F080146;
    public static final int chartbtn_icon_ohcl_deselected = 0x7F080147;
    public static final int chartbtn_icon_open = 0x7F080148;
    public static final int chartbtn_icon_open_deselected = 0x7F080149;
    public static final int chartbtn_icon_orders = 0x7F08014A;
    public static final int chartbtn_icon_orders_deselected = 0x7F08014B;
    public static final int chartbtn_icon_overlays = 0x7F08014C;
    public static final int chartbtn_icon_overlays_deselected = 0x7F08014D;
    public static final int chartbtn_icon_parabolicsar = 0x7F08014E;
    public static final int chartbtn_icon_parabolicsar_deselected = 0x7F08014F;
    public static final int chartbtn_icon_pivotpoints = 0x7F080150;
    public static final int chartbtn_icon_pivotpoints_deselected = 0x7F080151;
    public static final int chartbtn_icon_pivotpointsline = 0x7F080152;
    public static final int chartbtn_icon_pivotpointsline_deselected = 0x7F080153;
    /**
     * Here the order flips: quad_deselected has the even value 0x7F080154 and quadrantlines the
     * odd value 0x7F080155. Deriving a deselected ID by adding 1 to the selected one would give
     * 0x7F080156, which is roc, a different icon.
     */
    public static final int chartbtn_icon_quad_deselected = 0x7F080154;
    public static final int chartbtn_icon_quadrantlines = 0x7F080155;
    public static final int chartbtn_icon_roc = 0x7F080156;
    public static final int chartbtn_icon_roc_deselected = 0x7F080157;
    public static final int chartbtn_icon_rsi = 0x7F080158;
    public static final int chartbtn_icon_rsi_deselected = 0x7F080159;
    public static final int chartbtn_icon_slowstochastic = 0x7F08015A;
    public static final int chartbtn_icon_slowstochastic_deselected = 0x7F08015B;
    public static final int chartbtn_icon_sma = 0x7F08015C;
    public static final int chartbtn_icon_sma_deselected = 0x7F08015D;
    public static final int chartbtn_icon_speedline = 0x7F08015E;
    public static final int chartbtn_icon_speedline_deselected = 0x7F08015F;
    public static final int chartbtn_icon_starc = 0x7F080160;
    public static final int chartbtn_icon_starc_deselected = 0x7F080161;
    public static final int chartbtn_icon_stddev = 0x7F080162;
    public static final int chartbtn_icon_stddev_deselected = 0x7F080163;
    public static final int chartbtn_icon_stochastic = 0x7F080164;
    public static final int chartbtn_icon_stochastic_deselected = 0x7F080165;
    public static final int chartbtn_icon_stochrsi = 0x7F080166;
    public static final int chartbtn_icon_stochrsi_deselected = 0x7F080167;
    public static final int chartbtn_icon_trades = 0x7F080168;
    public static final int chartbtn_icon_trades_deselected = 0x7F080169;
    public static final int chartbtn_icon_ultimateoscillator = 0x7F08016A;
    public static final int chartbtn_icon_ultimateoscillator_deselected = 0x7F08016B;
    /**
     * The vector icon at 0x7F08016C pairs by value with vector_line_deselected at 0x7F08016D. As
     * with fract, the names differ beyond the suffix, so any lookup by name needs this pair
     * spelled out.
     */
    public static final int chartbtn_icon_vector = 0x7F08016C;
    public static final int chartbtn_icon_vector_line_deselected = 0x7F08016D;
    public static final int chartbtn_icon_verticalline = 0x7F08016E;
    public static final int chartbtn_icon_verticalline_deselected = 0x7F08016F;
    public static final int chartbtn_icon_volume = 0x7F080170;
    public static final int chartbtn_icon_volume_deselected = 0x7F080171;
    public static final int chartbtn_icon_williamr = 0x7F080172;
    public static final int chartbtn_icon_williamr_deselected = 0x7F080173;
    public static final int chartbtn_icon_wma = 0x7F080174;
    public static final int chartbtn_icon_wma_deselected = 0x7F080175;
    /**
     * The chevron entries cover four directions and sizes without a dark or light split. The
     * _padding variants take the values right after their plain forms, for example left at
     * 0x7F080177 and left_padding at 0x7F080178.
     */
    public static final int chevron_down = 0x7F080176;
    public static final int chevron_left = 0x7F080177;
    public static final int chevron_left_padding = 0x7F080178;
    public static final int chevron_right = 0x7F080179;
    public static final int chevron_right_padding = 0x7F08017A;
    public static final int chevron_right_small = 0x7F08017B;
    /**
     * close_button comes as dark at 0x7F08017C and light at 0x7F08017D. The color_picker
     * background pair that follows skips 0x7F08017E and sits at 0x7F08017F and 0x7F080180.
     */
    public static final int close_button_dark = 0x7F08017C;
    public static final int close_button_light = 0x7F08017D;
    public static final int color_picker_bg_dark = 0x7F08017F;
    public static final int color_picker_bg_light = 0x7F080180;
    /**
     * The com_auth0_lock_ prefix covers one unbroken run from 0x7F080181 to 0x7F0801BB. That is
     * 0x3A plus 1, or 59 consecutive values, with no other name among them. The block holds icons
     * for check states, input fields, each social connection and the lock screen parts.
     */
    public static final int com_auth0_lock_header_logo = 0x7F080181;
    public static final int com_auth0_lock_ic_check_error = 0x7F080182;
    public static final int com_auth0_lock_ic_check_success = 0x7F080183;
    public static final int com_auth0_lock_ic_check_unset = 0x7F080184;
    public static final int com_auth0_lock_ic_chevron = 0x7F080185;
    public static final int com_auth0_lock_ic_chevron_submit = 0x7F080186;
    public static final int com_auth0_lock_ic_email = 0x7F080187;
    public static final int com_auth0_lock_ic_mobile = 0x7F080188;
    public static final int com_auth0_lock_ic_password = 0x7F080189;
    public static final int com_auth0_lock_ic_password_hidden = 0x7F08018A;
    public static final int com_auth0_lock_ic_password_visible = 0x7F08018B;
    public static final int com_auth0_lock_ic_phone = 0x7F08018C;
    /**
     * Each com_auth0_lock_ic_social_ entry takes its connection name as a suffix. Some connections
     * have extra variants, such as the _sandbox and _community forms, each with its own value, so
     * code that picks an icon from a connection name must match the full suffix exactly.
     */
    public static final int com_auth0_lock_ic_social_amazon = 0x7F08018D;
    public static final int com_auth0_lock_ic_social_aol = 0x7F08018E;
    public static final int com_auth0_lock_ic_social_apple = 0x7F08018F;
    public static final int com_auth0_lock_ic_social_auth0 = 0x7F080190;
    public static final int com_auth0_lock_ic_social_baidu = 0x7F080191;
    public static final int com_auth0_lock_ic_social_bitbucket = 0x7F080192;
    public static final int com_auth0_lock_ic_social_box = 0x7F080193;
    public static final int com_auth0_lock_ic_social_dropbox = 0x7F080194;
    public static final int com_auth0_lock_ic_social_dwolla = 0x7F080195;
    public static final int com_auth0_lock_ic_social_evernote = 0x7F080196;
    public static final int com_auth0_lock_ic_social_evernote_sandbox = 0x7F080197;
    public static final int com_auth0_lock_ic_social_exact = 0x7F080198;
    public static final int com_auth0_lock_ic_social_facebook = 0x7F080199;
    public static final int com_auth0_lock_ic_social_fitbit = 0x7F08019A;
    public static final int com_auth0_lock_ic_social_github = 0x7F08019B;
    public static final int com_auth0_lock_ic_social_google_oauth2 = 0x7F08019C;
    public static final int com_auth0_lock_ic_social_instagram = 0x7F08019D;
    public static final int com_auth0_lock_ic_social_linkedin = 0x7F08019E;
    public static final int com_auth0_lock_ic_social_miicard = 0x7F08019F;
    public static final int com_auth0_lock_ic_social_paypal = 0x7F0801A0;
    public static final int com_auth0_lock_ic_social_planningcenter = 0x7F0801A1;
    public static final int com_auth0_lock_ic_social_renren = 0x7F0801A2;
    public static final int com_auth0_lock_ic_social_salesforce = 0x7F0801A3;
    public static final int com_auth0_lock_ic_social_salesforce_community = 0x7F0801A4;
    public static final int com_auth0_lock_ic_social_salesforce_sandbox = 0x7F0801A5;
    public static final int com_auth0_lock_ic_social_shopify = 0x7F0801A6;
    public static final int com_auth0_lock_ic_social_soundcloud = 0x7F0801A7;
    public static final int com_auth0_lock_ic_social_thecity = 0x7F0801A8;
    public static final int com_auth0_lock_ic_social_thecity_sandbox = 0x7F0801A9;
    public static final int com_auth0_lock_ic_social_thirtysevensignals = 0x7F0801AA;
    public static final int com_auth0_lock_ic_social_twitter = 0x7F0801AB;
    public static final int com_auth0_lock_ic_social_vkontakte = 0x7F0801AC;
    public static final int com_auth0_lock_ic_social_weibo = 0x7F0801AD;
    public static final int com_auth0_lock_ic_social_windowslive = 0x7F0801AE;
    public static final int com_auth0_lock_ic_social_wordpress = 0x7F0801AF;
    public static final int com_auth0_lock_ic_social_yahoo = 0x7F0801B0;
    public static final int com_auth0_lock_ic_social_yammer = 0x7F0801B1;
    public static final int com_auth0_lock_ic_social_yandex = 0x7F0801B2;
    public static final int com_auth0_lock_ic_sso = 0x7F0801B3;
    public static final int com_auth0_lock_ic_submit = 0x7F0801B4;
    public static final int com_auth0_lock_ic_username = 0x7F0801B5;
    public static final int com_auth0_lock_ic_world = 0x7F0801B6;
    public static final int com_auth0_lock_link_background = 0x7F0801B7;
    public static final int com_auth0_lock_link_sent = 0x7F0801B8;
    public static final int com_auth0_lock_load_error = 0x7F0801B9;
    public static final int com_auth0_lock_tab = 0x7F0801BA;
    public static final int com_auth0_lock_terms = 0x7F0801BB;
    public static final int common_full_open_on_phone = 0x7F0801BC;
    /**
     * The common_google_signin_btn_ block crosses icon and text forms with dark and light themes.
     * Each of the four combinations has base, _focused, _normal and _normal_background forms, and
     * icon and text each add one _disabled form, for 18 values from 0x7F0801BD to 0x7F0801CE.
     */
    public static final int common_google_signin_btn_icon_dark = 0x7F0801BD;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7F0801BE;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7F0801BF;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7F0801C0;
    public static final int common_google_signin_btn_icon_disabled = 0x7F0801C1;
    public static final int common_google_signin_btn_icon_light = 0x7F0801C2;
    public static final int common_google_signin_btn_icon_light_focused = 0x7F0801C3;
    public static final int common_google_signin_btn_icon_light_normal = 0x7F0801C4;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7F0801C5;
    public static final int common_google_signin_btn_text_dark = 0x7F0801C6;
    public static final int common_google_signin_btn_text_dark_focused = 0x7F0801C7;
    public static final int common_google_signin_btn_text_dark_normal = 0x7F0801C8;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7F0801C9;
    public static final int common_google_signin_btn_text_disabled = 0x7F0801CA;
    public static final int common_google_signin_btn_text_light = 0x7F0801CB;
    public static final int common_google_signin_btn_text_light_focused = 0x7F0801CC;
    public static final int common_google_signin_btn_text_light_normal = 0x7F0801CD;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7F0801CE;
    /**
     * Stands alone as the only _selector entry with a dark form and no light twin in this part of
     * the table. The secondary_button_selector near the end, by contrast, comes as both dark and
     * light.
     */
    public static final int dark_button_selector = 0x7F0801D4;
    public static final int design_fab_background = 0x7F0801DA;
    public static final int design_ic_visibility = 0x7F0801DB;
    public static final int design_ic_visibility_off = 0x7F0801DC;
    public static final int design_password_eye = 0x7F0801DD;
    public static final int design_snackbar_background = 0x7F0801DE;
    /**
     * The dom background pair sits at 0x7F0801E5 and 0x7F0801E6, dark before light. The
     * trade_order_row and portfolio scrollbar pairs later in the table keep the same
     * dark-then-light order.
     */
    public static final int dom_background_dark = 0x7F0801E5;
    public static final int dom_background_light = 0x7F0801E6;
    public static final int drag_handles = 0x7F0801E8;
    public static final int drag_handles_horizontal = 0x7F0801E9;
    public static final int drawing_overlay_rectangle = 0x7F0801EC;
    public static final int entry_order_icon = 0x7F0801FC;
    /**
     * The field_button entries cross three states, selected, selector and unselected, with dark
     * and light. Each state's dark and light forms take two consecutive values, running 0x7F0801FD
     * through 0x7F080202.
     */
    public static final int field_button_selected_dark = 0x7F0801FD;
    public static final int field_button_selected_light = 0x7F0801FE;
    public static final int field_button_selector_dark = 0x7F0801FF;
    public static final int field_button_selector_light = 0x7F080200;
    public static final int field_button_unselected_dark = 0x7F080201;
    public static final int field_button_unselected_light = 0x7F080202;
    /**
     * The floating_keypad_background entries cross a base form plus normal, pressed and shadow
     * forms with dark and light. That gives eight values in one unbroken run from 0x7F080203 to
     * 0x7F08020A.
     */
    public static final int floating_keypad_background_dark = 0x7F080203;
    public static final int floating_keypad_background_light = 0x7F080204;
    public static final int floating_keypad_background_normal_dark = 0x7F080205;
    public static final int floating_keypad_background_normal_light = 0x7F080206;
    public static final int floating_keypad_background_pressed_dark = 0x7F080207;
    public static final int floating_keypad_background_pressed_light = 0x7F080208;
    public static final int floating_keypad_background_shadow_dark = 0x7F080209;
    public static final int floating_keypad_background_shadow_light = 0x7F08020A;
    /**
     * The three header entries take consecutive values 0x7F080224 to 0x7F080226, fxgame, fxlogo
     * and fxtrade in that order. brand_header and brand_corporate_header, further up, are separate
     * values.
     */
    public static final int fxgame_header = 0x7F080224;
    public static final int fxlogo = 0x7F080225;
    public static final int fxtrade_header = 0x7F080226;
    public static final int googleg_disabled_color_18 = 0x7F080228;
    public static final int googleg_standard_color_18 = 0x7F080229;
    public static final int gray_button = 0x7F08022C;
    public static final int gray_underline_button = 0x7F08022D;
    public static final int gray_underline_button_selected = 0x7F08022E;
    public static final int gray_underline_button_unselected = 0x7F08022F;
    public static final int green_button = 0x7F080230;
    public static final int green_triangle = 0x7F080231;
    public static final int i_understand_button_shape = 0x7F080236;
    /**
     * The ic_add family has a plain form, a _light form, a _pressed form with its own _light form,
     * and a _selected form, at 0x7F080241 and then 0x7F080244 to 0x7F080247. The _selected form
     * has no _light twin. ic_minus, below, repeats the same five-part layout.
     */
    public static final int ic_add = 0x7F080241;
    public static final int ic_add_light = 0x7F080244;
    public static final int ic_add_pressed = 0x7F080245;
    public static final int ic_add_pressed_light = 0x7F080246;
    public static final int ic_add_selected = 0x7F080247;
    public static final int ic_arrow_back_black_24 = 0x7F08024B;
    public static final int ic_clear_black_24 = 0x7F080264;
    public static final int ic_clock_black_24dp = 0x7F080265;
    public static final int ic_color_picker_checkmark = 0x7F080268;
    public static final int ic_fullscreen = 0x7F080279;
    public static final int ic_fullscreen_exit = 0x7F08027A;
    public static final int ic_keyboard_black_24dp = 0x7F080287;
    public static final int ic_m3_chip_check = 0x7F08028D;
    public static final int ic_m3_chip_checked_circle = 0x7F08028E;
    public static final int ic_m3_chip_close = 0x7F08028F;
    public static final int ic_minus = 0x7F080297;
    public static final int ic_minus_light = 0x7F080298;
    public static final int ic_minus_pressed = 0x7F080299;
    public static final int ic_minus_pressed_light = 0x7F08029A;
    public static final int ic_minus_selected = 0x7F08029B;
    public static final int ic_mtrl_checked_circle = 0x7F08029C;
    public static final int ic_mtrl_chip_checked_black = 0x7F08029D;
    public static final int ic_mtrl_chip_checked_circle = 0x7F08029E;
    public static final int ic_mtrl_chip_close_circle = 0x7F08029F;
    /**
     * Value order, not name order, runs through the table. This ic_solnofen_ entry, at 0x7F0802A2,
     * comes before ic_orders at 0x7F0802B1 even though its name sorts later, so the table cannot
     * be searched by name with a binary search.
     */
    public static final int ic_solnofen_alerts_notification = 0x7F0802A2;
    public static final int ic_solnofen_alerts_notification_light = 0x7F0802A3;
    public static final int ic_orders = 0x7F0802B1;
    /**
     * The price signal icon has a plain form and a _selected form, and only _selected has a _light
     * twin, running 0x7F0802B8 to 0x7F0802BA. A themed caller falls back to the plain form when
     * unselected.
     */
    public static final int ic_price_signal = 0x7F0802B8;
    public static final int ic_price_signal_selected = 0x7F0802B9;
    public static final int ic_price_signal_selected_light = 0x7F0802BA;
    public static final int ic_refresh_arrow = 0x7F0802BF;
    public static final int ic_search_black_24 = 0x7F0802C3;
    public static final int ic_site_settings = 0x7F0802CA;
    public static final int ic_transparent_stroke = 0x7F0802CF;
    public static final int ic_warning = 0x7F0802D1;
    /**
     * line_with_handle and its _light form take adjacent values 0x7F0802D9 and 0x7F0802DA. Unlike
     * the dark and light pairs elsewhere, the first form has no suffix.
     */
    public static final int line_with_handle = 0x7F0802D9;
    public static final int line_with_handle_light = 0x7F0802DA;
    public static final int listview_scrollbar_track_vertical = 0x7F0802DB;
    public static final int login_cursor = 0x7F0802DC;
    /**
     * The m3_ entries run from 0x7F0802DE to 0x7F0802E8 with no other name among them, including
     * three tab backgrounds and indicators at the end.
     */
    public static final int m3_appbar_background = 0x7F0802DE;
    public static final int m3_avd_hide_password = 0x7F0802DF;
    public static final int m3_avd_show_password = 0x7F0802E0;
    public static final int m3_password_eye = 0x7F0802E1;
    public static final int m3_popupmenu_background_overlay = 0x7F0802E2;
    public static final int m3_radiobutton_ripple = 0x7F0802E3;
    public static final int m3_selection_control_ripple = 0x7F0802E4;
    public static final int m3_tabs_background = 0x7F0802E5;
    public static final int m3_tabs_line_indicator = 0x7F0802E6;
    public static final int m3_tabs_rounded_line_indicator = 0x7F0802E7;
    public static final int m3_tabs_transparent_background = 0x7F0802E8;
    public static final int man_on_phone = 0x7F0802F2;
    public static final int man_on_phone_tablet = 0x7F0802F3;
    /**
     * The material_ic entries form a run from 0x7F080303 to 0x7F08030B. Their names give direction
     * and size, so callers choose by full name, for example next versus previous arrow.
     */
    public static final int material_cursor_drawable = 0x7F080302;
    public static final int material_ic_calendar_black_24dp = 0x7F080303;
    public static final int material_ic_clear_black_24dp = 0x7F080304;
    public static final int material_ic_edit_black_24dp = 0x7F080305;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7F080306;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7F080307;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7F080308;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7F080309;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7F08030A;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7F08030B;
    public static final int modify_button_dark = 0x7F080336;
    public static final int modify_button_light = 0x7F080337;
    public static final int mtrl_bottomsheet_drag_handle = 0x7F08033C;
    /**
     * The mtrl_checkbox_button entries name a state or a from_to transition between checked,
     * unchecked and indeterminate. Six transition icons sit from 0x7F080340 to 0x7F080345, one for
     * each ordered pair of the three states.
     */
    public static final int mtrl_checkbox_button = 0x7F08033D;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7F08033E;
    public static final int mtrl_checkbox_button_icon = 0x7F08033F;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7F080340;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7F080341;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7F080342;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7F080343;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7F080344;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7F080345;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7F080346;
    public static final int mtrl_dialog_background = 0x7F080347;
    public static final int mtrl_dropdown_arrow = 0x7F080348;
    public static final int mtrl_ic_arrow_drop_down = 0x7F080349;
    public static final int mtrl_ic_arrow_drop_up = 0x7F08034A;
    public static final int mtrl_ic_cancel = 0x7F08034B;
    public static final int mtrl_ic_check_mark = 0x7F08034C;
    public static final int mtrl_ic_checkbox_checked = 0x7F08034D;
    public static final int mtrl_ic_checkbox_unchecked = 0x7F08034E;
    public static final int mtrl_ic_error = 0x7F08034F;
    public static final int mtrl_ic_indeterminate = 0x7F080350;
    public static final int mtrl_navigation_bar_item_background = 0x7F080351;
    public static final int mtrl_popupmenu_background = 0x7F080352;
    public static final int mtrl_popupmenu_background_overlay = 0x7F080353;
    /**
     * The mtrl_switch_thumb family has ten values from 0x7F080354 to 0x7F08035D. They cover a base
     * form, three single states (checked, pressed, unchecked) and ordered two-state combinations
     * such as checked_pressed versus pressed_checked, each with its own value.
     */
    public static final int mtrl_switch_thumb = 0x7F080354;
    public static final int mtrl_switch_thumb_checked = 0x7F080355;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7F080356;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7F080357;
    public static final int mtrl_switch_thumb_pressed = 0x7F080358;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7F080359;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7F08035A;
    public static final int mtrl_switch_thumb_unchecked = 0x7F08035B;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7F08035C;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7F08035D;
    public static final int mtrl_switch_track = 0x7F08035E;
    public static final int mtrl_switch_track_decoration = 0x7F08035F;
    public static final int mtrl_tabs_default_indicator = 0x7F080360;
    public static final int n_arrow = 0x7F080361;
    public static final int navigation_empty_icon = 0x7F080362;
    /**
     * The notification_ entries run from 0x7F08037A to 0x7F080386, with the bg family split into
     * low and normal, each with pressed variants. One value, 0x7F080382, falls inside this span
     * but is not declared here.
     */
    public static final int notification_action_background = 0x7F08037A;
    public static final int notification_bg = 0x7F08037B;
    public static final int notification_bg_low = 0x7F08037C;
    public static final int notification_bg_low_normal = 0x7F08037D;
    public static final int notification_bg_low_pressed = 0x7F08037E;
    public static final int notification_bg_normal = 0x7F08037F;
    public static final int notification_bg_normal_pressed = 0x7F080380;
    public static final int notification_icon_background = 0x7F080381;
    public static final int notification_template_icon_bg = 0x7F080383;
    public static final int notification_template_icon_low_bg = 0x7F080384;
    public static final int notification_tile_bg = 0x7F080385;
    public static final int notify_panel_notification_icon_bg = 0x7F080386;
    /**
     * The numpad delete button comes in dark and light at 0x7F080387 and 0x7F080388. The value
     * right after belongs to a differently named logo entry.
     */
    public static final int numpad_delete_button_dark = 0x7F080387;
    public static final int numpad_delete_button_light = 0x7F080388;
    /**
     * Another entry placed by value rather than name. solnofen_logo_login, at 0x7F080389, falls
     * between numpad and orange_button, so code that lists entries alphabetically will not follow
     * this order.
     */
    public static final int solnofen_logo_login = 0x7F080389;
    public static final int orange_button = 0x7F08038C;
    public static final int otp_button = 0x7F08038E;
    public static final int overlay_value_edittext = 0x7F08038F;
    public static final int overlay_value_edittext_light = 0x7F080390;
    /**
     * The value jumps here from 0x7F080390 to 0x7F08047E, the widest skip in the table. Code that
     * sizes an array by the highest ID minus the lowest would allocate space for many values no
     * name here uses.
     */
    public static final int portfolio_scrollbar_thumb_vertical_dark = 0x7F08047E;
    public static final int portfolio_scrollbar_thumb_vertical_light = 0x7F08047F;
    public static final int price_signal_button = 0x7F080484;
    public static final int price_signal_button_light = 0x7F080485;
    public static final int quotes_sel = 0x7F08048C;
    public static final int quotes_unsel = 0x7F08048D;
    /**
     * The radio entries pair each drawable with a _png twin at the next value. For example,
     * radio_sel is 0x7F08048E and radio_sel_png is 0x7F08048F, and the unselected forms also split
     * by dark and light, giving six values.
     */
    public static final int radio_sel = 0x7F08048E;
    public static final int radio_sel_png = 0x7F08048F;
    public static final int radio_unsel_dark = 0x7F080490;
    public static final int radio_unsel_dark_png = 0x7F080491;
    public static final int radio_unsel_light = 0x7F080492;
    public static final int radio_unsel_light_png = 0x7F080493;
    public static final int red_button = 0x7F0804A0;
    public static final int redbox_top_border_background = 0x7F0804A1;
    public static final int reduce_button_dark = 0x7F0804A2;
    public static final int reduce_button_light = 0x7F0804A3;
    public static final int remove_indicator_button = 0x7F0804A8;
    /**
     * rounded_buttom_sheet is spelled this way in the identifier, so references to it must use
     * this exact spelling.
     */
    public static final int rounded_buttom_sheet = 0x7F0804AC;
    public static final int secondary_button_selector_dark = 0x7F0804AE;
    public static final int secondary_button_selector_light = 0x7F0804AF;
    public static final int sell_no_background = 0x7F0804B2;
    public static final int submit_button = 0x7F0804BC;
    public static final int submit_button_light = 0x7F0804BF;
    /**
     * This entry holds value 0x7F0804C6 like any other. Callers can reference it the same way as
     * the surrounding entries.
     */
    public static final int test_level_drawable = 0x7F0804C6;
    public static final int time_interval_text_color = 0x7F0804C9;
    /**
     * The tooltip frame comes in dark and light at 0x7F0804CA and 0x7F0804CB. The
     * top_background_shadow that follows has no themed twin.
     */
    public static final int tooltip_frame_dark = 0x7F0804CA;
    public static final int tooltip_frame_light = 0x7F0804CB;
    public static final int top_background_shadow = 0x7F0804CC;
    public static final int trade_order_row_background_dark = 0x7F0804CE;
    public static final int trade_order_row_background_light = 0x7F0804CF;
    public static final int trades_tabs_background_solid = 0x7F0804D0;
    public static final int trashcan = 0x7F0804D1;
    public static final int triangle_landscape = 0x7F0804D2;
    public static final int triangle_portrait = 0x7F0804D3;
    /**
     * Highest value in the table, 0x7F0804D8, whose low 16 bits are 0x04D8, or 1240. With the
     * lowest at 43, the span covers 1198 possible values, far more than the fields declared,
     * because of the skips noted above.
     */
    public static final int white_button = 0x7F0804D8;
}
