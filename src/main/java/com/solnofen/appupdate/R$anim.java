/*
 * Maps each animation resource name to its Android resource ID as a public static final int, so
 * other code reads it as R$anim.name without creating an instance. Each value has the form
 * 0xPPTTEEEE: 0x7f in the top byte, 0x01 as the type byte shared by every field in this class, and
 * a 16-bit entry index below that. Down the list, values increase in the same order as the names
 * sort.
 */
package com.solnofen.appupdate;

/**
 * The class is final and holds only compile-time constants, so it keeps no state. Java copies
 * these constant values into the classes that read them, so a changed value reaches those classes
 * only after they are recompiled.
 */
public final class R$anim {
  /**
   * Worked split of 0x7f010000: top byte 0x7f, type 0x01 and entry 0x0000, the lowest index in
   * this class.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  /**
   * Entries are not contiguous: 0x7f01000b above is followed by 0x7f010016 here, a jump of 11, so
   * an ID cannot be computed from a field's position or from its neighbour.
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
   * A second jump runs from 0x0021 above to 0x0029. Further jumps come before
   * fragment_fast_out_extra_slow_in and before mtrl_bottom_sheet_slide_in.
   */
  public static final int design_bottom_sheet_slide_in = 0x7f010029;

  public static final int design_bottom_sheet_slide_out = 0x7f01002a;

  public static final int design_snackbar_in = 0x7f01002b;

  public static final int design_snackbar_out = 0x7f01002c;

  public static final int fragment_fast_out_extra_slow_in = 0x7f010034;

  public static final int linear_indeterminate_line1_head_interpolator = 0x7f010038;

  public static final int linear_indeterminate_line1_tail_interpolator = 0x7f010039;

  public static final int linear_indeterminate_line2_head_interpolator = 0x7f01003a;

  public static final int linear_indeterminate_line2_tail_interpolator = 0x7f01003b;

  public static final int m3_bottom_sheet_slide_in = 0x7f01003c;

  public static final int m3_bottom_sheet_slide_out = 0x7f01003d;

  public static final int m3_motion_fade_enter = 0x7f01003e;

  public static final int m3_motion_fade_exit = 0x7f01003f;

  public static final int m3_side_sheet_slide_in = 0x7f010040;

  public static final int m3_side_sheet_slide_out = 0x7f010041;

  public static final int mtrl_bottom_sheet_slide_in = 0x7f01004a;

  public static final int mtrl_bottom_sheet_slide_out = 0x7f01004b;

  public static final int mtrl_card_lowers_interpolator = 0x7f01004c;
}
