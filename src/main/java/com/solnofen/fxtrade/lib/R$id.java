/*
 * Declares a flat table of named integer constants, one public static final int per name, with no
 * methods and no state beyond these values. Callers read the fields through the class name, for
 * instance as arguments or as switch case labels. Each field is a compile-time constant, so the
 * Java compiler copies its value into every calling class, and a changed value here reaches
 * callers only after they too are recompiled. Names are ordered by character code, uppercase
 * first, and values rise strictly with that order but skip numbers, so no value can be derived
 * from a neighbour's.
 */
package com.solnofen.fxtrade.lib;

/**
 * Being final, the class cannot be subclassed; no constructor is declared, so Java supplies a
 * public no-argument one, but every member is static and read through the class name, so no
 * instance is needed. All 493 fields are distinct, so any of them may appear together as case
 * labels in one switch without a duplicate-label compile error.
 */
public final class R$id {
    /**
     * The eight uppercase names from here through TOP_START sort ahead of every lowercase name
     * because uppercase letters have lower character codes; their values run from 2131361793 to
     * 2131361810 with gaps between them.
     */
    public static final int BOTTOM_END = 2131361793;
    public static final int BOTTOM_START = 2131361794;
    /**
     * No field here takes any number from 2131361795 to 2131361800, so BOTTOM_START (2131361794)
     * plus one names no field; always refer to the field itself rather than computing an offset
     * from another.
     */
    public static final int NO_DEBUG = 2131361801;
    public static final int SHOW_ALL = 2131361805;
    public static final int SHOW_PATH = 2131361806;
    public static final int SHOW_PROGRESS = 2131361807;
    public static final int TOP_END = 2131361809;
    public static final int TOP_START = 2131361810;
    public static final int accelerate = 2131361815;
    public static final int accessibility_action_clickable_span = 2131361816;
    /**
     * The 32 accessibility_custom_action fields, suffixes 0 to 31, take the consecutive values
     * 2131361820 through 2131361851, but they are ordered by text rather than by number, so suffix
     * 10 follows suffix 1. A loop that computes 2131361820 plus the suffix hits the right field
     * only for 0 and 1; every suffix from 2 upward lands on a different field.
     */
    public static final int accessibility_custom_action_0 = 2131361820;
    public static final int accessibility_custom_action_1 = 2131361821;
    public static final int accessibility_custom_action_10 = 2131361822;
    public static final int accessibility_custom_action_11 = 2131361823;
    public static final int accessibility_custom_action_12 = 2131361824;
    public static final int accessibility_custom_action_13 = 2131361825;
    public static final int accessibility_custom_action_14 = 2131361826;
    public static final int accessibility_custom_action_15 = 2131361827;
    public static final int accessibility_custom_action_16 = 2131361828;
    public static final int accessibility_custom_action_17 = 2131361829;
    public static final int accessibility_custom_action_18 = 2131361830;
    public static final int accessibility_custom_action_19 = 2131361831;
    /**
     * Worked case of the text ordering: suffix 2 holds 2131361832, twelfth after the start,
     * because ten names from 10 to 19 sort before it; 2131361820 plus 2 would give 2131361822,
     * which is accessibility_custom_action_10.
     */
    public static final int accessibility_custom_action_2 = 2131361832;
    public static final int accessibility_custom_action_20 = 2131361833;
    public static final int accessibility_custom_action_21 = 2131361834;
    public static final int accessibility_custom_action_22 = 2131361835;
    public static final int accessibility_custom_action_23 = 2131361836;
    public static final int accessibility_custom_action_24 = 2131361837;
    public static final int accessibility_custom_action_25 = 2131361838;
    public static final int accessibility_custom_action_26 = 2131361839;
    public static final int accessibility_custom_action_27 = 2131361840;
    public static final int accessibility_custom_action_28 = 2131361841;
    public static final int accessibility_custom_action_29 = 2131361842;
    public static final int accessibility_custom_action_3 = 2131361843;
    public static final int accessibility_custom_action_30 = 2131361844;
    public static final int accessibility_custom_action_31 = 2131361845;
    public static final int accessibility_custom_action_4 = 2131361846;
    public static final int accessibility_custom_action_5 = 2131361847;
    public static final int accessibility_custom_action_6 = 2131361848;
    public static final int accessibility_custom_action_7 = 2131361849;
    public static final int accessibility_custom_action_8 = 2131361850;
    public static final int accessibility_custom_action_9 = 2131361851;
    /**
     * The nineteen fields from action_bar through activity_chooser_view_content take the
     * consecutive values 2131361898 to 2131361916; the jump from 2131361851 on the previous line
     * leaves 46 numbers that no field here takes.
     */
    public static final int action_bar = 2131361898;
    public static final int action_bar_activity_content = 2131361899;
    public static final int action_bar_container = 2131361900;
    public static final int action_bar_root = 2131361901;
    public static final int action_bar_spinner = 2131361902;
    public static final int action_bar_subtitle = 2131361903;
    public static final int action_bar_title = 2131361904;
    public static final int action_container = 2131361905;
    public static final int action_context_bar = 2131361906;
    public static final int action_divider = 2131361907;
    public static final int action_image = 2131361908;
    public static final int action_menu_divider = 2131361909;
    public static final int action_menu_presenter = 2131361910;
    public static final int action_mode_bar = 2131361911;
    public static final int action_mode_bar_stub = 2131361912;
    public static final int action_mode_close_button = 2131361913;
    public static final int action_text = 2131361914;
    /**
     * The name actions differs from the action_ fields only by its final letter, yet it is a
     * separate constant with its own value, so a typo between them still compiles and refers to a
     * different id.
     */
    public static final int actions = 2131361915;
    public static final int activity_chooser_view_content = 2131361916;
    public static final int add = 2131361919;
    public static final int alertTitle = 2131361924;
    public static final int aligned = 2131361936;
    public static final int animateToEnd = 2131361948;
    public static final int animateToStart = 2131361949;
    public static final int arc = 2131361952;
    public static final int asConfigured = 2131361955;
    public static final int async = 2131361957;
    public static final int auto = 2131361961;
    public static final int autoComplete = 2131361962;
    public static final int autoCompleteToEnd = 2131361963;
    public static final int autoCompleteToStart = 2131361964;
    /**
     * back_button starts a run of single names whose values are spaced irregularly, here
     * 2131361975 after autoCompleteToStart at 2131361964, so neighbouring names give no hint of
     * the gap size.
     */
    public static final int back_button = 2131361975;
    public static final int barrier = 2131361982;
    public static final int baseline = 2131361983;
    public static final int big_add_button = 2131361990;
    public static final int blocking = 2131361993;
    public static final int bottom = 2131361995;
    public static final int bottom_arrow = 2131361996;
    public static final int bounce = 2131362004;
    /**
     * The five browser_actions fields take the consecutive values 2131362008 to 2131362012.
     */
    public static final int browser_actions_header_text = 2131362008;
    public static final int browser_actions_menu_item_icon = 2131362009;
    public static final int browser_actions_menu_item_text = 2131362010;
    public static final int browser_actions_menu_items = 2131362011;
    public static final int browser_actions_menu_view = 2131362012;
    public static final int buttonPanel = 2131362066;
    public static final int button_container = 2131362071;
    public static final int buttonsContainer = 2131362077;
    /**
     * cancel holds 2131362102 while cancel_button and its two longer variants take 2131362105 to
     * 2131362107; 2131362103 and 2131362104 belong to no field here.
     */
    public static final int cancel = 2131362102;
    public static final int cancel_button = 2131362105;
    public static final int cancel_button_click_area = 2131362106;
    public static final int cancel_button_container = 2131362107;
    public static final int candles_graphview = 2131362108;
    public static final int center = 2131362125;
    public static final int centerCrop = 2131362126;
    public static final int centerInside = 2131362127;
    public static final int chain = 2131362132;
    /**
     * The three chart_ fields take 2131362140 to 2131362142, and the checkbox, checked and
     * checkmark_icon fields continue straight on at 2131362143 to 2131362145, so a shared prefix
     * does not mark the start or end of a numeric run.
     */
    public static final int chart_quote_panel = 2131362140;
    public static final int chart_trade_info = 2131362141;
    public static final int chart_units_edit_text = 2131362142;
    public static final int checkbox = 2131362143;
    public static final int checked = 2131362144;
    public static final int checkmark_icon = 2131362145;
    public static final int chronometer = 2131362149;
    public static final int circle_center = 2131362151;
    public static final int clear_text = 2131362154;
    public static final int clockwise = 2131362157;
    /**
     * The eight color_ fields take the consecutive values 2131362164 to 2131362171; the next
     * field, compress, jumps to 2131362231.
     */
    public static final int color_entry_frame = 2131362164;
    public static final int color_entry_title = 2131362165;
    public static final int color_grid = 2131362166;
    public static final int color_indicator = 2131362167;
    public static final int color_picker_content_view = 2131362168;
    public static final int color_picker_touch_overlay = 2131362169;
    public static final int color_popup_button = 2131362170;
    public static final int color_wells_container = 2131362171;
    public static final int compress = 2131362231;
    public static final int confirm_button = 2131362232;
    public static final int container = 2131362238;
    public static final int content = 2131362241;
    public static final int contentPanel = 2131362243;
    public static final int contiguous = 2131362244;
    public static final int coordinator = 2131362247;
    public static final int cos = 2131362248;
    public static final int counterclockwise = 2131362249;
    public static final int cradle = 2131362250;
    public static final int custom = 2131362272;
    public static final int customPanel = 2131362273;
    public static final int cut = 2131362277;
    public static final int date_picker_actions = 2131362281;
    public static final int decelerate = 2131362282;
    public static final int decelerateAndComplete = 2131362283;
    public static final int decor_content_parent = 2131362286;
    public static final int default_activity_button = 2131362292;
    public static final int deltaRelative = 2131362294;
    public static final int design_bottom_sheet = 2131362313;
    public static final int design_menu_item_action_area = 2131362314;
    public static final int design_menu_item_action_area_stub = 2131362315;
    public static final int design_menu_item_text = 2131362316;
    public static final int design_navigation_view = 2131362317;
    public static final int detach_button = 2131362318;
    public static final int dialog_button = 2131362321;
    public static final int disjoint = 2131362328;
    public static final int divider = 2131362329;
    /**
     * The six drag direction fields take the consecutive values 2131362342 to 2131362347;
     * dragging_view comes after dragUp because uppercase U sorts before lowercase g, and its value
     * 2131362349 skips one number.
     */
    public static final int dragDown = 2131362342;
    public static final int dragEnd = 2131362343;
    public static final int dragLeft = 2131362344;
    public static final int dragRight = 2131362345;
    public static final int dragStart = 2131362346;
    public static final int dragUp = 2131362347;
    public static final int dragging_view = 2131362349;
    /**
     * The drawing_ fields take 2131362351 to 2131362354, and dropdown_menu, easeIn, easeInOut and
     * easeOut continue the run without a gap up to 2131362358.
     */
    public static final int drawing_overlay_image = 2131362351;
    public static final int drawing_overlay_label = 2131362352;
    public static final int drawing_overlay_layout = 2131362353;
    public static final int drawing_tool_clear_button = 2131362354;
    public static final int dropdown_menu = 2131362355;
    public static final int easeIn = 2131362356;
    public static final int easeInOut = 2131362357;
    public static final int easeOut = 2131362358;
    public static final int edge = 2131362360;
    public static final int edit_button = 2131362361;
    public static final int edit_drawing_object = 2131362362;
    public static final int edit_query = 2131362363;
    public static final int editor_overlay_scroll_view = 2131362365;
    public static final int elastic = 2131362366;
    public static final int embed = 2131362368;
    public static final int end = 2131362371;
    public static final int endToStart = 2131362372;
    public static final int expand_activities_button = 2131362389;
    public static final int expand_button = 2131362390;
    public static final int expanded_menu = 2131362391;
    public static final int fade = 2131362400;
    public static final int fill = 2131362404;
    public static final int filled = 2131362407;
    public static final int first_row = 2131362414;
    public static final int fitCenter = 2131362416;
    public static final int fitEnd = 2131362417;
    public static final int fitStart = 2131362418;
    public static final int fitXY = 2131362420;
    public static final int fixed = 2131362421;
    public static final int flip = 2131362424;
    public static final int floating = 2131362425;
    public static final int forever = 2131362452;
    public static final int fragment_container_view_tag = 2131362461;
    public static final int fullscreen_header = 2131362468;
    public static final int ghost_view = 2131362474;
    public static final int ghost_view_holder = 2131362475;
    public static final int gone = 2131362477;
    public static final int graph_option_control = 2131362487;
    public static final int graph_option_control_linearlayout = 2131362488;
    public static final int group_divider = 2131362493;
    /**
     * The gsl_ fields take the consecutive values 2131362496 to 2131362499 and share their four
     * suffixes with the sl_ group, while the tp_ and ts_ groups declare only three of those
     * suffixes, with no fulltext field, so code that picks a fulltext constant by prefix has one
     * only for gsl and sl.
     */
    public static final int gsl_checkbox = 2131362496;
    public static final int gsl_fulltext = 2131362497;
    public static final int gsl_image = 2131362498;
    public static final int gsl_shortform = 2131362499;
    public static final int header_title = 2131362516;
    public static final int home = 2131362534;
    public static final int honorRequest = 2131362536;
    public static final int icon = 2131362542;
    public static final int icon_group = 2131362544;
    public static final int ignore = 2131362547;
    public static final int ignoreRequest = 2131362548;
    public static final int image = 2131362549;
    public static final int indeterminate = 2131362558;
    public static final int indicator_label = 2131362560;
    public static final int indicators_or_overlays_frame = 2131362561;
    public static final int indicators_or_overlays_list = 2131362562;
    public static final int info = 2131362563;
    public static final int invisible = 2131362598;
    public static final int inward = 2131362599;
    public static final int italic = 2131362602;
    public static final int item_touch_helper_previous_elevation = 2131362603;
    public static final int jumpToEnd = 2131362604;
    public static final int jumpToStart = 2131362605;
    public static final int labeled = 2131362608;
    public static final int layout = 2131362612;
    public static final int left = 2131362613;
    /**
     * leftArrow (2131362614) and left_arrow (2131362616) are two separate constants whose names
     * differ only in camel case versus underscore; the camel form sorts first because uppercase A
     * has a lower code than the underscore. rightArrow and right_arrow form the same kind of pair.
     */
    public static final int leftArrow = 2131362614;
    public static final int leftToRight = 2131362615;
    public static final int left_arrow = 2131362616;
    public static final int left_scroll_arrow = 2131362618;
    public static final int legacy = 2131362620;
    /**
     * line1 and line3 hold the adjacent values 2131362622 and 2131362623; no line2 field is
     * declared, so the digit in the name does not predict the value.
     */
    public static final int line1 = 2131362622;
    public static final int line3 = 2131362623;
    public static final int linear = 2131362624;
    public static final int listMode = 2131362628;
    public static final int list_item = 2131362629;
    public static final int list_view_header = 2131362630;
    public static final int m3_side_sheet = 2131362671;
    public static final int marquee = 2131362687;
    public static final int masked = 2131362688;
    public static final int match_parent = 2131362690;
    /**
     * The twenty material_ fields take the consecutive values 2131362692 to 2131362711, and matrix
     * continues the run at 2131362712.
     */
    public static final int material_clock_display = 2131362692;
    public static final int material_clock_display_and_toggle = 2131362693;
    public static final int material_clock_face = 2131362694;
    public static final int material_clock_hand = 2131362695;
    public static final int material_clock_level = 2131362696;
    public static final int material_clock_period_am_button = 2131362697;
    public static final int material_clock_period_pm_button = 2131362698;
    public static final int material_clock_period_toggle = 2131362699;
    public static final int material_hour_text_input = 2131362700;
    public static final int material_hour_tv = 2131362701;
    public static final int material_label = 2131362702;
    public static final int material_minute_text_input = 2131362703;
    public static final int material_minute_tv = 2131362704;
    public static final int material_textinput_timepicker = 2131362705;
    public static final int material_timepicker_cancel_button = 2131362706;
    public static final int material_timepicker_container = 2131362707;
    public static final int material_timepicker_mode_button = 2131362708;
    public static final int material_timepicker_ok_button = 2131362709;
    public static final int material_timepicker_view = 2131362710;
    public static final int material_value_index = 2131362711;
    public static final int matrix = 2131362712;
    public static final int message = 2131362715;
    public static final int middle = 2131362718;
    public static final int mini = 2131362720;
    /**
     * The eight modify_ fields span 2131362722 to 2131362730, but 2131362726 belongs to no field,
     * so from modify_stop_loss onward a field's place in the group is one less than its offset
     * from 2131362722; modify_stop_loss is fifth in the group, yet 2131362727 is 2131362722 plus
     * 5.
     */
    public static final int modify_and_goc = 2131362722;
    public static final int modify_container = 2131362723;
    public static final int modify_guaranteed_stop_loss = 2131362724;
    public static final int modify_indicator_settings = 2131362725;
    public static final int modify_stop_loss = 2131362727;
    public static final int modify_submit_button = 2131362728;
    public static final int modify_take_profit = 2131362729;
    public static final int modify_trailing_stop = 2131362730;
    /**
     * The six month_ fields take the consecutive values 2131362732 to 2131362737.
     */
    public static final int month_grid = 2131362732;
    public static final int month_navigation_bar = 2131362733;
    public static final int month_navigation_fragment_toggle = 2131362734;
    public static final int month_navigation_next = 2131362735;
    public static final int month_navigation_previous = 2131362736;
    public static final int month_title = 2131362737;
    /**
     * motion_base at 2131362745 sits directly before the 23 mtrl_ fields, which take the
     * consecutive values 2131362746 to 2131362768.
     */
    public static final int motion_base = 2131362745;
    public static final int mtrl_anchor_parent = 2131362746;
    public static final int mtrl_calendar_day_selector_frame = 2131362747;
    public static final int mtrl_calendar_days_of_week = 2131362748;
    public static final int mtrl_calendar_frame = 2131362749;
    public static final int mtrl_calendar_main_pane = 2131362750;
    public static final int mtrl_calendar_months = 2131362751;
    public static final int mtrl_calendar_selection_frame = 2131362752;
    public static final int mtrl_calendar_text_input_frame = 2131362753;
    public static final int mtrl_calendar_year_selector_frame = 2131362754;
    public static final int mtrl_card_checked_layer_id = 2131362755;
    public static final int mtrl_child_content_container = 2131362756;
    public static final int mtrl_internal_children_alpha_tag = 2131362757;
    public static final int mtrl_motion_snapshot_view = 2131362758;
    /**
     * The nine mtrl_picker_ fields lie inside the mtrl_ run at 2131362759 to 2131362767, so they
     * are ordered by full name, not kept as a separate block.
     */
    public static final int mtrl_picker_fullscreen = 2131362759;
    public static final int mtrl_picker_header = 2131362760;
    public static final int mtrl_picker_header_selection_text = 2131362761;
    public static final int mtrl_picker_header_title_and_selection = 2131362762;
    public static final int mtrl_picker_header_toggle = 2131362763;
    public static final int mtrl_picker_text_input_date = 2131362764;
    public static final int mtrl_picker_text_input_range_end = 2131362765;
    public static final int mtrl_picker_text_input_range_start = 2131362766;
    public static final int mtrl_picker_title_text = 2131362767;
    public static final int mtrl_view_tag_bottom_padding = 2131362768;
    public static final int multiply = 2131362770;
    /**
     * The seven navigation_ fields take the consecutive values 2131362778 to 2131362784; the next
     * field, none, jumps to 2131362823, leaving 38 numbers that no field here takes.
     */
    public static final int navigation_bar_item_active_indicator_view = 2131362778;
    public static final int navigation_bar_item_icon_container = 2131362779;
    public static final int navigation_bar_item_icon_view = 2131362780;
    public static final int navigation_bar_item_labels_group = 2131362781;
    public static final int navigation_bar_item_large_label_view = 2131362782;
    public static final int navigation_bar_item_small_label_view = 2131362783;
    public static final int navigation_header_container = 2131362784;
    public static final int none = 2131362823;
    public static final int normal = 2131362824;
    public static final int notification_background = 2131362830;
    public static final int notification_main_column = 2131362834;
    public static final int notification_main_column_container = 2131362835;
    public static final int observableScrollView = 2131362841;
    public static final int ocan_trade_disclaimer = 2131362842;
    public static final int off = 2131362843;
    public static final int on = 2131362844;
    public static final int outline = 2131362873;
    public static final int outward = 2131362874;
    public static final int packed = 2131362877;
    public static final int parallax = 2131362880;
    public static final int parent = 2131362881;
    public static final int parentPanel = 2131362882;
    public static final int parentRelative = 2131362883;
    public static final int parent_matrix = 2131362884;
    public static final int password_toggle = 2131362886;
    public static final int path = 2131362887;
    public static final int pathRelative = 2131362888;
    public static final int percent = 2131362893;
    /**
     * The five period_ fields take the consecutive values 2131362894 to 2131362898.
     */
    public static final int period_container = 2131362894;
    public static final int period_entry_frame = 2131362895;
    public static final int period_label = 2131362896;
    public static final int period_seekbar = 2131362897;
    public static final int period_value = 2131362898;
    public static final int pin = 2131362900;
    public static final int position = 2131362969;
    public static final int postLayout = 2131362993;
    public static final int pressed = 2131363002;
    public static final int price_signal = 2131363017;
    public static final int progress_circular = 2131363030;
    public static final int progress_horizontal = 2131363031;
    public static final int promotion_arrow = 2131363036;
    public static final int radio = 2131363047;
    public static final int radioToggleButtons = 2131363048;
    public static final int rectangles = 2131363079;
    public static final int remove_indicator = 2131363094;
    public static final int reverseSawtooth = 2131363105;
    public static final int right = 2131363106;
    public static final int rightArrow = 2131363107;
    public static final int rightToLeft = 2131363108;
    public static final int right_arrow = 2131363109;
    public static final int right_icon = 2131363110;
    public static final int right_scroll_arrow = 2131363112;
    public static final int right_side = 2131363113;
    public static final int rounded = 2131363126;
    public static final int row_index_key = 2131363135;
    public static final int save_non_transition_alpha = 2131363140;
    public static final int save_overlay_view = 2131363141;
    public static final int sawtooth = 2131363142;
    public static final int scale = 2131363143;
    public static final int screen = 2131363145;
    public static final int scrollIndicatorDown = 2131363147;
    public static final int scrollIndicatorUp = 2131363148;
    public static final int scrollView = 2131363149;
    public static final int scrollable = 2131363150;
    /**
     * The 24 search_ fields span 2131363154 to 2131363181 with 2131363159, 2131363161, 2131363163
     * and 2131363167 taken by no field here, so only the search_view_ block from 2131363168 onward
     * is free of gaps.
     */
    public static final int search_badge = 2131363154;
    public static final int search_bar = 2131363155;
    public static final int search_bar_text_view = 2131363156;
    public static final int search_button = 2131363157;
    public static final int search_close_btn = 2131363158;
    public static final int search_edit_frame = 2131363160;
    public static final int search_go_btn = 2131363162;
    public static final int search_mag_icon = 2131363164;
    public static final int search_plate = 2131363165;
    public static final int search_src_text = 2131363166;
    /**
     * The fourteen search_view_ fields take the consecutive values 2131363168 to 2131363181.
     */
    public static final int search_view_background = 2131363168;
    public static final int search_view_clear_button = 2131363169;
    public static final int search_view_content_container = 2131363170;
    public static final int search_view_divider = 2131363171;
    public static final int search_view_dummy_toolbar = 2131363172;
    public static final int search_view_edit_text = 2131363173;
    public static final int search_view_header_container = 2131363174;
    public static final int search_view_root = 2131363175;
    public static final int search_view_scrim = 2131363176;
    public static final int search_view_search_prefix = 2131363177;
    public static final int search_view_status_bar_spacer = 2131363178;
    public static final int search_view_toolbar = 2131363179;
    public static final int search_view_toolbar_container = 2131363180;
    public static final int search_voice_btn = 2131363181;
    /**
     * second_row comes before its three longer variants because a name that is a prefix of another
     * sorts first; together they take 2131363184 to 2131363187.
     */
    public static final int second_row = 2131363184;
    public static final int second_row_scroll_view = 2131363185;
    public static final int second_row_vertical_scroll_view = 2131363186;
    public static final int second_row_wrap = 2131363187;
    public static final int select_dialog_listview = 2131363193;
    public static final int selected = 2131363194;
    public static final int selection_type = 2131363198;
    public static final int shortcut = 2131363227;
    public static final int show_chart_options = 2131363232;
    public static final int show_panel = 2131363237;
    public static final int sin = 2131363240;
    /**
     * The four sl_ fields take the consecutive values 2131363244 to 2131363247 and have the same
     * suffixes as the gsl_ group.
     */
    public static final int sl_checkbox = 2131363244;
    public static final int sl_fulltext = 2131363245;
    public static final int sl_image = 2131363246;
    public static final int sl_shortform = 2131363247;
    public static final int slide = 2131363248;
    public static final int snackbar_action = 2131363251;
    public static final int snackbar_text = 2131363252;
    public static final int spacer = 2131363261;
    public static final int special_effects_controller_view_tag = 2131363262;
    public static final int spline = 2131363265;
    public static final int split_action_bar = 2131363266;
    public static final int spread = 2131363267;
    public static final int spread_inside = 2131363268;
    public static final int square = 2131363270;
    public static final int src_atop = 2131363271;
    public static final int src_in = 2131363272;
    public static final int src_over = 2131363273;
    public static final int standard = 2131363276;
    public static final int start = 2131363277;
    public static final int startHorizontal = 2131363278;
    public static final int startToEnd = 2131363279;
    public static final int startVertical = 2131363280;
    public static final int staticLayout = 2131363281;
    public static final int staticPostLayout = 2131363282;
    public static final int stop = 2131363286;
    public static final int stretch = 2131363299;
    public static final int submenuarrow = 2131363301;
    public static final int submit_area = 2131363303;
    public static final int symbol_name = 2131363311;
    public static final int tabMode = 2131363312;
    /**
     * The thirteen tag_ fields span 2131363318 to 2131363334 but skip 2131363322 to 2131363324 and
     * 2131363328, so their count is four fewer than the span.
     */
    public static final int tag_accessibility_actions = 2131363318;
    public static final int tag_accessibility_clickable_spans = 2131363319;
    public static final int tag_accessibility_heading = 2131363320;
    public static final int tag_accessibility_pane_title = 2131363321;
    public static final int tag_on_apply_window_listener = 2131363325;
    public static final int tag_on_receive_content_listener = 2131363326;
    public static final int tag_on_receive_content_mime_types = 2131363327;
    public static final int tag_screen_reader_focusable = 2131363329;
    public static final int tag_state_description = 2131363330;
    public static final int tag_transition_group = 2131363331;
    public static final int tag_unhandled_key_event_manager = 2131363332;
    public static final int tag_unhandled_key_listeners = 2131363333;
    public static final int tag_window_insets_animation_callback = 2131363334;
    /**
     * Names beginning with text are ordered by the character after that prefix: the digit 2, then
     * uppercase S, then the underscore, then lowercase i. That is why text2 (2131363346) precedes
     * textSpacerNoButtons, and why the text_input_ and textinput_ groups form separate blocks
     * though their names read alike.
     */
    public static final int text = 2131363344;
    public static final int text2 = 2131363346;
    public static final int textSpacerNoButtons = 2131363348;
    public static final int textSpacerNoTitle = 2131363349;
    public static final int text_input_end_icon = 2131363354;
    public static final int text_input_error_icon = 2131363355;
    public static final int text_input_start_icon = 2131363356;
    /**
     * The six textinput_ fields take the consecutive values 2131363358 to 2131363363.
     */
    public static final int textinput_counter = 2131363358;
    public static final int textinput_error = 2131363359;
    public static final int textinput_helper_text = 2131363360;
    public static final int textinput_placeholder = 2131363361;
    public static final int textinput_prefix_text = 2131363362;
    public static final int textinput_suffix_text = 2131363363;
    public static final int time = 2131363366;
    /**
     * title, titleDividerNoCustom and title_template take the consecutive values 2131363367 to
     * 2131363369, ordered uppercase before underscore.
     */
    public static final int title = 2131363367;
    public static final int titleDividerNoCustom = 2131363368;
    public static final int title_template = 2131363369;
    public static final int top = 2131363376;
    public static final int topPanel = 2131363378;
    public static final int top_arrow = 2131363379;
    public static final int touch_outside = 2131363389;
    /**
     * The three tp_ fields take the consecutive values 2131363390 to 2131363392.
     */
    public static final int tp_checkbox = 2131363390;
    public static final int tp_image = 2131363391;
    public static final int tp_shortform = 2131363392;
    public static final int trade_row_background = 2131363407;
    /**
     * The five transition_ fields take 2131363426 to 2131363430, and the next three fields
     * continue without a gap into the ts_ group at 2131363434.
     */
    public static final int transition_current_scene = 2131363426;
    public static final int transition_layout_save = 2131363427;
    public static final int transition_position = 2131363428;
    public static final int transition_scene_layoutid_cache = 2131363429;
    public static final int transition_transform = 2131363430;
    public static final int transparent_icon = 2131363431;
    public static final int trashcan = 2131363432;
    public static final int triangle = 2131363433;
    /**
     * The three ts_ fields take the consecutive values 2131363434 to 2131363436.
     */
    public static final int ts_checkbox = 2131363434;
    public static final int ts_image = 2131363435;
    public static final int ts_shortform = 2131363436;
    public static final int unchecked = 2131363449;
    public static final int uniform = 2131363451;
    /**
     * The five units_ fields hold 2131363455, 2131363456, 2131363458, 2131363460 and 2131363461,
     * so only the two step fields and the first two fields are adjacent pairs.
     */
    public static final int units_bar = 2131363455;
    public static final int units_container = 2131363456;
    public static final int units_label = 2131363458;
    public static final int units_step_decrease = 2131363460;
    public static final int units_step_increase = 2131363461;
    public static final int unlabeled = 2131363466;
    public static final int up = 2131363468;
    public static final int view_offset_helper = 2131363485;
    /**
     * The four view_tree_ fields take 2131363491 to 2131363494, and visible and
     * visible_removing_fragment_view_tag continue the run to 2131363496.
     */
    public static final int view_tree_lifecycle_owner = 2131363491;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131363492;
    public static final int view_tree_saved_state_registry_owner = 2131363493;
    public static final int view_tree_view_model_store_owner = 2131363494;
    public static final int visible = 2131363495;
    public static final int visible_removing_fragment_view_tag = 2131363496;
    public static final int with_icon = 2131363525;
    public static final int withinBounds = 2131363527;
    /**
     * wrap and wrap_content are separate constants with the adjacent values 2131363528 and
     * 2131363529; match_parent sits far away at 2131362690 because placement follows name order
     * alone.
     */
    public static final int wrap = 2131363528;
    /**
     * wrap_content holds the largest value, 2131363529, and BOTTOM_END the smallest, 2131361793;
     * all values are positive and fit in an int. Its 493 fields are spread over 1737 possible
     * numbers, so most numbers in that range name no field here.
     */
    public static final int wrap_content = 2131363529;
}
