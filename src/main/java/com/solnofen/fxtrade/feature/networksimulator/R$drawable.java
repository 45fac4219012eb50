/*
 * Holds integer identifiers for drawable resources, each in the 0xPPTTEEEE layout with package
 * 0x7f and type byte 0x08. An identifier only names an image or shape; code hands it to a resource
 * lookup to get the drawable itself. Names are in alphabetical order, and the values strictly
 * increase down the list, from entry 43 at the top to entry 1227 at the bottom, so no two
 * constants share a value. As compile-time constants, they are inlined into each class that uses
 * them, and callers must be rebuilt to pick up a changed number.
 */
package com.solnofen.fxtrade.feature.networksimulator;

/**
 * Final and holding only static constants, so each field is read statically, as in
 * R$drawable.mtrl_ic_error, and no instance is needed.
 */
public final class R$drawable {
    /**
     * The first block is contiguous: entries 0x2b through 0x79, that is 43 through 121, which
     * gives 79 constants ending at abc_vector_test.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08002b;
    public static final int abc_action_bar_item_background_material = 0x7f08002c;
    public static final int abc_btn_borderless_material = 0x7f08002d;
    public static final int abc_btn_check_material = 0x7f08002e;
    public static final int abc_btn_check_material_anim = 0x7f08002f;
    /**
     * Digits in a name are part of the name only; abc_btn_check_to_on_mtrl_015 holds entry 0x31,
     * which is 49, not 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080030;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080031;
    public static final int abc_btn_colored_material = 0x7f080032;
    public static final int abc_btn_default_mtrl_shape = 0x7f080033;
    public static final int abc_btn_radio_material = 0x7f080034;
    public static final int abc_btn_radio_material_anim = 0x7f080035;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080036;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080037;
    /**
     * Likewise abc_btn_switch_to_on_mtrl_00012 holds entry 0x39, which is 57, one above
     * abc_btn_switch_to_on_mtrl_00001 at 56.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080038;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080039;
    public static final int abc_cab_background_internal_bg = 0x7f08003a;
    public static final int abc_cab_background_top_material = 0x7f08003b;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003c;
    public static final int abc_control_background_material = 0x7f08003d;
    public static final int abc_dialog_material_background = 0x7f08003e;
    public static final int abc_edit_text_material = 0x7f08003f;
    public static final int abc_ic_ab_back_material = 0x7f080040;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080041;
    public static final int abc_ic_clear_material = 0x7f080042;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080043;
    public static final int abc_ic_go_search_api_material = 0x7f080044;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080045;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080046;
    public static final int abc_ic_menu_overflow_material = 0x7f080047;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080048;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080049;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08004a;
    public static final int abc_ic_search_api_material = 0x7f08004b;
    public static final int abc_ic_voice_search_api_material = 0x7f08004c;
    public static final int abc_item_background_holo_dark = 0x7f08004d;
    public static final int abc_item_background_holo_light = 0x7f08004e;
    public static final int abc_list_divider_material = 0x7f08004f;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080050;
    public static final int abc_list_focused_holo = 0x7f080051;
    public static final int abc_list_longpressed_holo = 0x7f080052;
    public static final int abc_list_pressed_holo_dark = 0x7f080053;
    public static final int abc_list_pressed_holo_light = 0x7f080054;
    /**
     * The _dark and _light pairs hold consecutive entries, such as 0x55 and 0x56 here, only as a
     * result of sorted order; never compute one from the other, pick the named constant.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080055;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080056;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080057;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080058;
    public static final int abc_list_selector_holo_dark = 0x7f080059;
    public static final int abc_list_selector_holo_light = 0x7f08005a;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005b;
    public static final int abc_popup_background_mtrl_mult = 0x7f08005c;
    public static final int abc_ratingbar_indicator_material = 0x7f08005d;
    public static final int abc_ratingbar_material = 0x7f08005e;
    public static final int abc_ratingbar_small_material = 0x7f08005f;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080060;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080061;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080062;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080063;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080064;
    public static final int abc_seekbar_thumb_material = 0x7f080065;
    public static final int abc_seekbar_tick_mark_material = 0x7f080066;
    public static final int abc_seekbar_track_material = 0x7f080067;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080068;
    public static final int abc_spinner_textfield_background_material = 0x7f080069;
    public static final int abc_star_black_48dp = 0x7f08006a;
    public static final int abc_star_half_black_48dp = 0x7f08006b;
    public static final int abc_switch_thumb_material = 0x7f08006c;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08006d;
    public static final int abc_tab_indicator_material = 0x7f08006e;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08006f;
    public static final int abc_text_cursor_material = 0x7f080070;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080071;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080072;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080073;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080074;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080075;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080076;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080077;
    public static final int abc_textfield_search_material = 0x7f080078;
    public static final int abc_vector_test = 0x7f080079;
    /**
     * Numbering jumps from 0x79 to 0x8c, which is 140, so no constant here holds entries 122
     * through 139.
     */
    public static final int avd_hide_password = 0x7f08008c;
    public static final int avd_show_password = 0x7f08008d;
    /**
     * Eight consecutive entries follow, 0xcc through 0xd3, which is 204 through 211, in the order
     * their names sort.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800cc;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800cd;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ce;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800cf;
    public static final int btn_radio_off_mtrl = 0x7f0800d0;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800d1;
    public static final int btn_radio_on_mtrl = 0x7f0800d2;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800d3;
    /**
     * A long jump follows: design_fab_background is entry 0x1da, which is 474, and the five
     * design_ names take 474 through 478.
     */
    public static final int design_fab_background = 0x7f0801da;
    public static final int design_ic_visibility = 0x7f0801db;
    public static final int design_ic_visibility_off = 0x7f0801dc;
    public static final int design_password_eye = 0x7f0801dd;
    public static final int design_snackbar_background = 0x7f0801de;
    /**
     * This is entry 0x24b, which is 587. The ic_ names below are scattered: 0x264 and 0x265 come
     * next, then 0x287.
     */
    public static final int ic_arrow_back_black_24 = 0x7f08024b;
    public static final int ic_clear_black_24 = 0x7f080264;
    public static final int ic_clock_black_24dp = 0x7f080265;
    public static final int ic_keyboard_black_24dp = 0x7f080287;
    public static final int ic_m3_chip_check = 0x7f08028d;
    public static final int ic_m3_chip_checked_circle = 0x7f08028e;
    public static final int ic_m3_chip_close = 0x7f08028f;
    /**
     * The four ic_mtrl_ constants fill 0x29c to 0x29f, that is entries 668 to 671.
     */
    public static final int ic_mtrl_checked_circle = 0x7f08029c;
    public static final int ic_mtrl_chip_checked_black = 0x7f08029d;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08029e;
    public static final int ic_mtrl_chip_close_circle = 0x7f08029f;
    public static final int ic_search_black_24 = 0x7f0802c3;
    public static final int ic_site_settings = 0x7f0802ca;
    /**
     * The m3_ block spans entries 734 to 744, 0x2de to 0x2e8, eleven constants with no gap.
     */
    public static final int m3_appbar_background = 0x7f0802de;
    public static final int m3_avd_hide_password = 0x7f0802df;
    public static final int m3_avd_show_password = 0x7f0802e0;
    public static final int m3_password_eye = 0x7f0802e1;
    public static final int m3_popupmenu_background_overlay = 0x7f0802e2;
    public static final int m3_radiobutton_ripple = 0x7f0802e3;
    public static final int m3_selection_control_ripple = 0x7f0802e4;
    public static final int m3_tabs_background = 0x7f0802e5;
    public static final int m3_tabs_line_indicator = 0x7f0802e6;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0802e7;
    public static final int m3_tabs_transparent_background = 0x7f0802e8;
    /**
     * The material_ names take entries 770 to 779, ten values in a row from 0x302 to 0x30b.
     */
    public static final int material_cursor_drawable = 0x7f080302;
    public static final int material_ic_calendar_black_24dp = 0x7f080303;
    public static final int material_ic_clear_black_24dp = 0x7f080304;
    public static final int material_ic_edit_black_24dp = 0x7f080305;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080306;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080307;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080308;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080309;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f08030a;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08030b;
    /**
     * From here to mtrl_tabs_default_indicator, the 37 mtrl_ constants are contiguous, 0x33c to
     * 0x360, which is 828 to 864.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f08033c;
    public static final int mtrl_checkbox_button = 0x7f08033d;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08033e;
    public static final int mtrl_checkbox_button_icon = 0x7f08033f;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080340;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080341;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080342;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080343;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080344;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080345;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080346;
    public static final int mtrl_dialog_background = 0x7f080347;
    public static final int mtrl_dropdown_arrow = 0x7f080348;
    public static final int mtrl_ic_arrow_drop_down = 0x7f080349;
    public static final int mtrl_ic_arrow_drop_up = 0x7f08034a;
    public static final int mtrl_ic_cancel = 0x7f08034b;
    public static final int mtrl_ic_check_mark = 0x7f08034c;
    public static final int mtrl_ic_checkbox_checked = 0x7f08034d;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f08034e;
    public static final int mtrl_ic_error = 0x7f08034f;
    public static final int mtrl_ic_indeterminate = 0x7f080350;
    public static final int mtrl_navigation_bar_item_background = 0x7f080351;
    public static final int mtrl_popupmenu_background = 0x7f080352;
    public static final int mtrl_popupmenu_background_overlay = 0x7f080353;
    /**
     * The switch-thumb entries run 0x354 to 0x35d, and order follows the names, so
     * mtrl_switch_thumb_checked_pressed at 0x356 comes before mtrl_switch_thumb_pressed at 0x358.
     */
    public static final int mtrl_switch_thumb = 0x7f080354;
    public static final int mtrl_switch_thumb_checked = 0x7f080355;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f080356;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080357;
    public static final int mtrl_switch_thumb_pressed = 0x7f080358;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f080359;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f08035a;
    public static final int mtrl_switch_thumb_unchecked = 0x7f08035b;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f08035c;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f08035d;
    public static final int mtrl_switch_track = 0x7f08035e;
    public static final int mtrl_switch_track_decoration = 0x7f08035f;
    public static final int mtrl_tabs_default_indicator = 0x7f080360;
    /**
     * This is entry 0x362, which is 866; no constant in this class holds 865.
     */
    public static final int navigation_empty_icon = 0x7f080362;
    /**
     * The notification_ block runs 0x37a to 0x381, that is 890 to 897, and resumes at 0x383 below;
     * entry 0x382 belongs to no constant here.
     */
    public static final int notification_action_background = 0x7f08037a;
    public static final int notification_bg = 0x7f08037b;
    public static final int notification_bg_low = 0x7f08037c;
    public static final int notification_bg_low_normal = 0x7f08037d;
    public static final int notification_bg_low_pressed = 0x7f08037e;
    public static final int notification_bg_normal = 0x7f08037f;
    public static final int notification_bg_normal_pressed = 0x7f080380;
    public static final int notification_icon_background = 0x7f080381;
    public static final int notification_template_icon_bg = 0x7f080383;
    public static final int notification_template_icon_low_bg = 0x7f080384;
    public static final int notification_tile_bg = 0x7f080385;
    /**
     * Sorts after every notification_ name because "notify" follows "notification" alphabetically
     * ('y' after 'i'), which gives it 0x386.
     */
    public static final int notify_panel_notification_icon_bg = 0x7f080386;
    /**
     * The last three constants jump to entries 1222, 1226 and 1227; compare IDs by constant name,
     * never by how far apart the numbers are.
     */
    public static final int test_level_drawable = 0x7f0804c6;
    /**
     * These two end the list at 0x7f0804ca and 0x7f0804cb. Like every constant here, they are
     * constant expressions, so they can serve directly as case labels in a switch over drawable
     * IDs.
     */
    public static final int tooltip_frame_dark = 0x7f0804ca;
    public static final int tooltip_frame_light = 0x7f0804cb;
}
