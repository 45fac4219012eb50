/*
 * Holds int identifiers for animation resources, one public static final field per entry, with no
 * methods or shared state. Each value has the high byte 0x7f, a type byte 0x01 shared by every
 * field here, and a 16-bit entry index, so each constant lies between 0x7f010000 and 0x7f01ffff
 * and is positive. The fields are compile-time constants, so Java copies their values into any
 * class that reads them, and a changed value reaches a caller only after that caller is
 * recompiled.
 */
package com.solnofen.fxtrade.sdk;

public final class R$anim {

    /**
     * Fade in
     */
    public static final int abc_fade_in = 0x7f010000;

    /**
     * Fade out
     */
    public static final int abc_fade_out = 0x7f010001;

    /**
     * Grow in
     */
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

    /**
     * Pop in
     */
    public static final int abc_popup_enter = 0x7f010003;

    /**
     * Pop out
     */
    public static final int abc_popup_exit = 0x7f010004;

    /**
     * Shrink out
     */
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

    /**
     * Slide in (bottom)
     */
    public static final int abc_slide_in_bottom = 0x7f010006;

    /**
     * Slide in (top)
     */
    public static final int abc_slide_in_top = 0x7f010007;

    /**
     * Slide out (bottom)
     */
    public static final int abc_slide_out_bottom = 0x7f010008;

    /**
     * Slide out (top)
     */
    public static final int abc_slide_out_top = 0x7f010009;

    /**
     * Example: 0x7f01000a is the base 0x7f010000 (2130771968) plus entry 10, so this ID shows as
     * 2130771978 in decimal.
     */
    public static final int abc_tooltip_enter = 0x7f01000a;

    public static final int abc_tooltip_exit = 0x7f01000b;

    /**
     * The values are not contiguous. After 0x7f01000b the next is 0x7f010016, a jump of 11, so an
     * ID must never be worked out by adding an offset to another.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010016;

    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010017;

    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010018;

    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010019;

    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001a;

    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001b;

    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001c;

    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001d;

    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001e;

    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001f;

    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010020;

    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010021;

    /**
     * BottomSheet slide in
     */
    public static final int design_bottom_sheet_slide_in = 0x7f010029;

    /**
     * BottomSheet slide out
     */
    public static final int design_bottom_sheet_slide_out = 0x7f01002a;

    /**
     * Snackbar in
     */
    public static final int design_snackbar_in = 0x7f01002b;

    /**
     * Snackbar out
     */
    public static final int design_snackbar_out = 0x7f01002c;

    /**
     * Across this class the values rise strictly in declaration order, which also sorts the names,
     * so no two fields share a value.
     */
    public static final int fragment_fast_out_extra_slow_in = 0x7f010034;

    public static final int linear_indeterminate_line1_head_interpolator = 0x7f010038;

    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f010039;

    public static final int linear_indeterminate_line2_head_interpolator = 0x7f01003a;

    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f01003b;

    /**
     * BottomSheet slide in
     */
    public static final int m3_bottom_sheet_slide_in = 0x7f01003c;

    /**
     * BottomSheet slide out
     */
    public static final int m3_bottom_sheet_slide_out = 0x7f01003d;

    /**
     * Three fields carry the same existing slide-in description: design_bottom_sheet_slide_in at
     * 0x7f010029, m3_bottom_sheet_slide_in at 0x7f01003c and mtrl_bottom_sheet_slide_in at
     * 0x7f01004a. Only the field name and value tell them apart.
     */
    public static final int m3_motion_fade_enter = 0x7f01003e;

    public static final int m3_motion_fade_exit = 0x7f01003f;

    /**
     * Side sheet slide in
     */
    public static final int m3_side_sheet_slide_in = 0x7f010040;

    /**
     * Side sheet slide out
     */
    public static final int m3_side_sheet_slide_out = 0x7f010041;

    /**
     * BottomSheet slide in
     */
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01004a;

    /**
     * BottomSheet slide out
     */
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01004b;

    /**
     * This is the highest value here, entry 0x4c (76) within the type.
     */
    public static final int mtrl_card_lowers_interpolator = 0x7f01004c;
}
