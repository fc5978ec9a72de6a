/*
 * Defines int constants for view IDs as public static final fields of the nested id class, so
 * other code can refer to a view as R2.id.name instead of a bare number. Each field is set from an
 * int literal, which makes it a compile-time constant that can be used in annotation values and in
 * switch case labels. The file holds no methods and no mutable state. The Java compiler copies
 * constant values into each class that reads them, so a changed value reaches a caller only after
 * that caller is recompiled.
 */
package com.bradavan.business;

import android.support.annotation.IdRes;

/**
 * Generated resource class R2 with the view ID constants of the id resource type.
 */
public final class R2 {

    /**
     * Static nested final class whose lowercase name groups the constants, so callers reach each
     * one through the qualified path, for example R2.id.btn_add. Because it is static, no R2
     * instance is needed, and it declares nothing but fields.
     */
    public static final class id {
        /**
         * Every value in this block begins with 0x7f, so each is a positive int, and the largest,
         * 0x7f0c025a, stays below Integer.MAX_VALUE (0x7fffffff). None of them can equal
         * View.NO_ID (-1), which is what a view without an ID returns from getId(). Worked
         * example: 0x7f0c0034 is 2131492864 + 52 = 2131492916, the decimal form in which a getId()
         * result appears when printed.
         */
        @IdRes public static final int btn_add = 0x7f0c0034;
        @IdRes public static final int btn_mode_use = 0x7f0c0035;
        @IdRes public static final int btn_mode_used = 0x7f0c0036;
        @IdRes public static final int btn_music_mode = 0x7f0c0037;
        /**
         * A lookup by view ID compares plain int values. A search with buttonPanel, 0x7f0c0038,
         * finds only a view whose ID is exactly that number, and the field name plays no part once
         * the code is compiled.
         */
        @IdRes public static final int buttonPanel = 0x7f0c0038;
        @IdRes public static final int camera = 0x7f0c0039;
        @IdRes public static final int cancel_action = 0x7f0c003a;
        @IdRes public static final int center = 0x7f0c003b;
        @IdRes public static final int check = 0x7f0c003c;
        @IdRes public static final int checkbox = 0x7f0c003d;
        @IdRes public static final int chronometer = 0x7f0c003e;
        @IdRes public static final int cl_medal = 0x7f0c003f;
        /**
         * A switch on a view's getId() may use the case label R2.id.contact because contact,
         * 0x7f0c0040, is a constant expression. A field that was not final, or that was assigned
         * outside its declaration, would be rejected as a case label.
         */
        @IdRes public static final int contact = 0x7f0c0040;
        @IdRes public static final int container = 0x7f0c0041;
        @IdRes public static final int content = 0x7f0c0042;
        @IdRes public static final int contentPanel = 0x7f0c0043;
        @IdRes public static final int content_container = 0x7f0c0044;
        @IdRes public static final int coordinator = 0x7f0c0045;
        @IdRes public static final int coupon = 0x7f0c0046;
        @IdRes public static final int cstl_item = 0x7f0c0047;
        @IdRes public static final int ctl_head = 0x7f0c0048;
        @IdRes public static final int ctl_left = 0x7f0c0049;
        @IdRes public static final int custom = 0x7f0c004a;
        @IdRes public static final int customPanel = 0x7f0c004b;
        /**
         * Worked step count: day is 0x7f0c004c and btn_add is 0x7f0c0034, a difference of 0x18 =
         * 24. That matches the 24 entries that separate them in this listing.
         */
        @IdRes public static final int day = 0x7f0c004c;
        @IdRes public static final int decor_content_parent = 0x7f0c004d;
        @IdRes public static final int default_activity_button = 0x7f0c004e;
        @IdRes public static final int design_bottom_sheet = 0x7f0c004f;
        @IdRes public static final int design_menu_item_action_area = 0x7f0c0050;
        @IdRes public static final int design_menu_item_action_area_stub = 0x7f0c0051;
        @IdRes public static final int design_menu_item_text = 0x7f0c0052;
        @IdRes public static final int design_navigation_view = 0x7f0c0053;
        @IdRes public static final int dialog_layout = 0x7f0c0054;
        @IdRes public static final int edit_query = 0x7f0c0055;
        @IdRes public static final int end = 0x7f0c0056;
        @IdRes public static final int end_padder = 0x7f0c0057;
        @IdRes public static final int etv_dialog_input = 0x7f0c0058;
        @IdRes public static final int etv_mode_name = 0x7f0c0059;
        @IdRes public static final int expand_activities_button = 0x7f0c005a;
        @IdRes public static final int expanded_menu = 0x7f0c005b;
        @IdRes public static final int fill = 0x7f0c005c;
        @IdRes public static final int filled = 0x7f0c005d;
        @IdRes public static final int first_image = 0x7f0c005e;
        @IdRes public static final int fixed = 0x7f0c005f;
        /**
         * The fl_ prefix gives the value no meaning. The twelve fl_ entries take 0x7f0c0060
         * through 0x7f0c006b simply because they follow one another here.
         */
        @IdRes public static final int fl_clean = 0x7f0c0060;
        @IdRes public static final int fl_container = 0x7f0c0061;
        @IdRes public static final int fl_content = 0x7f0c0062;
        @IdRes public static final int fl_delete = 0x7f0c0063;
        @IdRes public static final int fl_device_status = 0x7f0c0064;
        @IdRes public static final int fl_edit = 0x7f0c0065;
        @IdRes public static final int fl_middle = 0x7f0c0066;
        @IdRes public static final int fl_right = 0x7f0c0067;
        @IdRes public static final int fl_sensitive = 0x7f0c0068;
        @IdRes public static final int fl_strong = 0x7f0c0069;
        @IdRes public static final int fl_weak = 0x7f0c006a;
        @IdRes public static final int fl_whitening = 0x7f0c006b;
        @IdRes public static final int folder_list = 0x7f0c006c;
        @IdRes public static final int forever = 0x7f0c006d;
        @IdRes public static final int fullWebView = 0x7f0c006e;
        @IdRes public static final int ghost_view = 0x7f0c006f;
        @IdRes public static final int gone = 0x7f0c0070;
        @IdRes public static final int group_divider = 0x7f0c0071;
        @IdRes public static final int hierarchy = 0x7f0c0072;
        @IdRes public static final int home = 0x7f0c0073;
        @IdRes public static final int hour = 0x7f0c0074;
        @IdRes public static final int icon = 0x7f0c0075;
        @IdRes public static final int icon_group = 0x7f0c0076;
        /**
         * Decimal worked example: 0x77 is 119, so id_ll_ok equals 2131492864 + 119 = 2131492983.
         * That is the number to look for when matching a logged getId() result against this entry.
         */
        @IdRes public static final int id_ll_ok = 0x7f0c0077;
        @IdRes public static final int id_ll_root = 0x7f0c0078;
        @IdRes public static final int id_titleBar = 0x7f0c0079;
        @IdRes public static final int image = 0x7f0c007a;
        @IdRes public static final int image_num = 0x7f0c007b;
        @IdRes public static final int image_view_crop = 0x7f0c007c;
        @IdRes public static final int image_view_state_aspect_ratio = 0x7f0c007d;
        @IdRes public static final int image_view_state_rotate = 0x7f0c007e;
        @IdRes public static final int image_view_state_scale = 0x7f0c007f;
        @IdRes public static final int imgRichpushBtnBack = 0x7f0c0080;
        @IdRes public static final int imgView = 0x7f0c0081;
        @IdRes public static final int info = 0x7f0c0082;
        @IdRes public static final int integral = 0x7f0c0083;
        @IdRes public static final int invisible = 0x7f0c0084;
        @IdRes public static final int isexpand = 0x7f0c0085;
        @IdRes public static final int italic = 0x7f0c0086;
        @IdRes public static final int item_touch_helper_previous_elevation = 0x7f0c0087;
        @IdRes public static final int iv_achievement_icon = 0x7f0c0088;
        @IdRes public static final int iv_address = 0x7f0c0089;
        @IdRes public static final int iv_back = 0x7f0c008a;
        @IdRes public static final int iv_close = 0x7f0c008b;
        @IdRes public static final int iv_delete = 0x7f0c008c;
        @IdRes public static final int iv_dot = 0x7f0c008d;
        @IdRes public static final int iv_expand_text = 0x7f0c008e;
        @IdRes public static final int iv_left = 0x7f0c0080;
        @IdRes public static final int iv_loading = 0x7f0c008f;
        @IdRes public static final int iv_medal = 0x7f0c0090;
        @IdRes public static final int iv_mission_icon = 0x7f0c0091;
        @IdRes public static final int iv_msg = 0x7f0c0092;
        @IdRes public static final int iv_photo = 0x7f0c0093;
        @IdRes public static final int iv_picture = 0x7f0c0094;
        @IdRes public static final int iv_play = 0x7f0c0095;
        @IdRes public static final int iv_red_dot = 0x7f0c0096;
        @IdRes public static final int iv_right = 0x7f0c0097;
        @IdRes public static final int iv_tab_icon = 0x7f0c0098;
        @IdRes public static final int iv_userhead_menu = 0x7f0c0099;
        /**
         * Counting on from fill at 0x7f0c005c, labeled at 0x7f0c009a lies 0x3e = 62 entries
         * further along in this run.
         */
        @IdRes public static final int labeled = 0x7f0c009a;
        @IdRes public static final int largeLabel = 0x7f0c009b;
        @IdRes public static final int layout_aspect_ratio = 0x7f0c009c;
        @IdRes public static final int layout_rotate_wheel = 0x7f0c009d;
        @IdRes public static final int layout_scale_wheel = 0x7f0c009e;
        @IdRes public static final int left = 0x7f0c009f;
        @IdRes public static final int left_back = 0x7f0c00a0;
        /**
         * line1, line2 and line3 are three separate constants, 0x7f0c00a1 to 0x7f0c00a3. Their
         * names share a stem, but nothing in the language links the fields.
         */
        @IdRes public static final int line1 = 0x7f0c00a1;
        @IdRes public static final int line2 = 0x7f0c00a2;
        @IdRes public static final int line3 = 0x7f0c00a3;
        @IdRes public static final int listMode = 0x7f0c00a4;
        @IdRes public static final int list_item = 0x7f0c00a5;
        @IdRes public static final int ll_check = 0x7f0c00a6;
        @IdRes public static final int ll_mode = 0x7f0c00a7;
        /**
         * The six ll_mode_frequency values run from 0x7f0c00a8 to 0x7f0c00ad and happen to be
         * consecutive. Writing ll_mode_frequency1 + 2 to reach the third one depends on that
         * spacing, while naming ll_mode_frequency3 does not. Code that picks one of them by index
         * can hold the six fields in an array instead.
         */
        @IdRes public static final int ll_mode_frequency1 = 0x7f0c00a8;
        @IdRes public static final int ll_mode_frequency2 = 0x7f0c00a9;
        @IdRes public static final int ll_mode_frequency3 = 0x7f0c00aa;
        @IdRes public static final int ll_mode_frequency4 = 0x7f0c00ab;
        @IdRes public static final int ll_mode_frequency5 = 0x7f0c00ac;
        @IdRes public static final int ll_mode_frequency6 = 0x7f0c00ad;
        @IdRes public static final int ll_mode_name = 0x7f0c00ae;
        @IdRes public static final int ll_mode_point = 0x7f0c00af;
        @IdRes public static final int ll_mode_total_time = 0x7f0c00b0;
        @IdRes public static final int ll_photo = 0x7f0c00b1;
        @IdRes public static final int ll_root = 0x7f0c00b2;
        @IdRes public static final int ll_step_total_window = 0x7f0c00b3;
        @IdRes public static final int ll_step_window = 0x7f0c00b4;
        @IdRes public static final int ll_strength = 0x7f0c00b5;
        @IdRes public static final int ll_tap = 0x7f0c00b6;
        @IdRes public static final int ll_used_mode = 0x7f0c00b7;
        @IdRes public static final int ll_web = 0x7f0c00b8;
        /**
         * Three adjacent values, 0x7f0c00b9, 0x7f0c00ba and 0x7f0c00bb, are declared as distinct
         * constants. Each one therefore needs its own case label or comparison in code that tells
         * them apart.
         */
        @IdRes public static final int load_more_load_end_view = 0x7f0c00b9;
        @IdRes public static final int load_more_load_fail_view = 0x7f0c00ba;
        @IdRes public static final int load_more_loading_view = 0x7f0c00bb;
        @IdRes public static final int loading = 0x7f0c00bc;
        @IdRes public static final int loading_progress = 0x7f0c00bd;
        @IdRes public static final int loading_text = 0x7f0c00be;
        @IdRes public static final int longImg = 0x7f0c00bf;
        @IdRes public static final int mainframe_error_container_id = 0x7f0c00c0;
        @IdRes public static final int mainframe_error_viewsub_id = 0x7f0c00c1;
        @IdRes public static final int masked = 0x7f0c00c2;
        @IdRes public static final int media_actions = 0x7f0c00c3;
        @IdRes public static final int menu_crop = 0x7f0c00c4;
        @IdRes public static final int menu_loader = 0x7f0c00c5;
        @IdRes public static final int message = 0x7f0c00c6;
        @IdRes public static final int min = 0x7f0c00c7;
        @IdRes public static final int mini = 0x7f0c00c8;
        @IdRes public static final int month = 0x7f0c00c9;
        @IdRes public static final int mtrl_child_content_container = 0x7f0c00ca;
        @IdRes public static final int mtrl_internal_children_alpha_tag = 0x7f0c00cb;
        @IdRes public static final int multiply = 0x7f0c00cc;
        @IdRes public static final int musicSeekBar = 0x7f0c00cd;
        @IdRes public static final int navigation_header_container = 0x7f0c00ce;
        @IdRes public static final int none = 0x7f0c00cf;
        @IdRes public static final int normal = 0x7f0c00d0;
        @IdRes public static final int notification_background = 0x7f0c00d1;
        @IdRes public static final int notification_main_column = 0x7f0c00d2;
        @IdRes public static final int notification_main_column_container = 0x7f0c00d3;
        /**
         * options1 through options3 take 0x7f0c00d4, 0x7f0c00d5 and 0x7f0c00d6. Any use of them by
         * position works only through the field names, since the class defines no array or lookup
         * method.
         */
        @IdRes public static final int options1 = 0x7f0c00d4;
        @IdRes public static final int options2 = 0x7f0c00d5;
        @IdRes public static final int options3 = 0x7f0c00d6;
        @IdRes public static final int optionspicker = 0x7f0c00d7;
        @IdRes public static final int order = 0x7f0c00d8;
        @IdRes public static final int outline = 0x7f0c00d9;
        @IdRes public static final int outmost_container = 0x7f0c00da;
        @IdRes public static final int packed = 0x7f0c00db;
        @IdRes public static final int parallax = 0x7f0c00dc;
        @IdRes public static final int parent = 0x7f0c00dd;
        @IdRes public static final int parentPanel = 0x7f0c00de;
        @IdRes public static final int parent_matrix = 0x7f0c00df;
        @IdRes public static final int pb_electricity = 0x7f0c00e0;
        @IdRes public static final int pb_mission = 0x7f0c00e1;
        @IdRes public static final int pb_remain_time = 0x7f0c00e2;
        @IdRes public static final int percent = 0x7f0c00e3;
        /**
         * The ten picture_ entries occupy 0x7f0c00e4 through 0x7f0c00ed. Ten values fit because
         * 0xed - 0xe4 = 9 steps plus the first entry.
         */
        @IdRes public static final int picture_id_preview = 0x7f0c00e4;
        @IdRes public static final int picture_left_back = 0x7f0c00e5;
        @IdRes public static final int picture_recycler = 0x7f0c00e6;
        @IdRes public static final int picture_right = 0x7f0c00e7;
        @IdRes public static final int picture_title = 0x7f0c00e8;
        @IdRes public static final int picture_tv_cancel = 0x7f0c00e9;
        @IdRes public static final int picture_tv_img_num = 0x7f0c00ea;
        @IdRes public static final int picture_tv_ok = 0x7f0c00eb;
        @IdRes public static final int picture_tv_photo = 0x7f0c00ec;
        @IdRes public static final int picture_tv_video = 0x7f0c00ed;
        @IdRes public static final int pin = 0x7f0c00ee;
        @IdRes public static final int popLayoutId = 0x7f0c00ef;
        @IdRes public static final int preview_image = 0x7f0c00f0;
        @IdRes public static final int preview_pager = 0x7f0c00f1;
        @IdRes public static final int progress_bar = 0x7f0c00f2;
        @IdRes public static final int progress_circular = 0x7f0c00f3;
        @IdRes public static final int progress_horizontal = 0x7f0c00f4;
        @IdRes public static final int pushPrograssBar = 0x7f0c00f5;
        @IdRes public static final int question = 0x7f0c00f6;
        @IdRes public static final int radio = 0x7f0c00f7;
        /**
         * Decimal worked example: 0xf8 is 248, so recyclerView equals 2131492864 + 248 =
         * 2131493112.
         */
        @IdRes public static final int recyclerView = 0x7f0c00f8;
        @IdRes public static final int right = 0x7f0c00f9;
        @IdRes public static final int right_icon = 0x7f0c00fa;
        @IdRes public static final int right_side = 0x7f0c00fb;
        @IdRes public static final int rlRichpushTitleBar = 0x7f0c00fc;
        @IdRes public static final int rl_bottom = 0x7f0c00fd;
        @IdRes public static final int rl_container = 0x7f0c00fe;
        @IdRes public static final int rl_device = 0x7f0c00ff;
        @IdRes public static final int rl_first_image = 0x7f0c0100;
        @IdRes public static final int rl_my_achievement = 0x7f0c0101;
        @IdRes public static final int rl_new_mission = 0x7f0c0102;
        @IdRes public static final int rl_picture_title = 0x7f0c0103;
        @IdRes public static final int rl_title = 0x7f0c0104;
        @IdRes public static final int rotate_scroll_wheel = 0x7f0c0105;
        @IdRes public static final int rtv_msg_tip = 0x7f0c0106;
        /**
         * Seven rv_ entries follow one another from 0x7f0c0107 to 0x7f0c010d, continuing the step
         * of one from rotate_scroll_wheel at 0x7f0c0105 and rtv_msg_tip at 0x7f0c0106.
         */
        @IdRes public static final int rv_ble_device = 0x7f0c0107;
        @IdRes public static final int rv_device = 0x7f0c0108;
        @IdRes public static final int rv_integral = 0x7f0c0109;
        @IdRes public static final int rv_medal = 0x7f0c010a;
        @IdRes public static final int rv_msg = 0x7f0c010b;
        @IdRes public static final int rv_music = 0x7f0c010c;
        @IdRes public static final int rv_topbar = 0x7f0c010d;
        @IdRes public static final int save_image_matrix = 0x7f0c010e;
        @IdRes public static final int save_non_transition_alpha = 0x7f0c010f;
        @IdRes public static final int save_scale_type = 0x7f0c0110;
        @IdRes public static final int scale_scroll_wheel = 0x7f0c0111;
        @IdRes public static final int screen = 0x7f0c0112;
        @IdRes public static final int scrollIndicatorDown = 0x7f0c0113;
        @IdRes public static final int scrollIndicatorUp = 0x7f0c0114;
        @IdRes public static final int scrollView = 0x7f0c0115;
        @IdRes public static final int scrollable = 0x7f0c0116;
        /**
         * The ten search_ values span 0x7f0c0117 to 0x7f0c0120. The run crosses from 0x11f to
         * 0x120, which is still a step of one in hexadecimal.
         */
        @IdRes public static final int search_badge = 0x7f0c0117;
        @IdRes public static final int search_bar = 0x7f0c0118;
        @IdRes public static final int search_button = 0x7f0c0119;
        @IdRes public static final int search_close_btn = 0x7f0c011a;
        @IdRes public static final int search_edit_frame = 0x7f0c011b;
        @IdRes public static final int search_go_btn = 0x7f0c011c;
        @IdRes public static final int search_mag_icon = 0x7f0c011d;
        @IdRes public static final int search_plate = 0x7f0c011e;
        @IdRes public static final int search_src_text = 0x7f0c011f;
        @IdRes public static final int search_voice_btn = 0x7f0c0120;
        @IdRes public static final int second = 0x7f0c0121;
        @IdRes public static final int select_bar_layout = 0x7f0c0122;
        @IdRes public static final int select_dialog_listview = 0x7f0c0123;
        @IdRes public static final int selected = 0x7f0c0124;
        @IdRes public static final int shortcut = 0x7f0c0125;
        @IdRes public static final int smallLabel = 0x7f0c0126;
        @IdRes public static final int snackbar_action = 0x7f0c0127;
        @IdRes public static final int snackbar_text = 0x7f0c0128;
        @IdRes public static final int spacer = 0x7f0c0129;
        @IdRes public static final int split_action_bar = 0x7f0c012a;
        @IdRes public static final int spread = 0x7f0c012b;
        @IdRes public static final int spread_inside = 0x7f0c012c;
        @IdRes public static final int src_atop = 0x7f0c012d;
        @IdRes public static final int src_in = 0x7f0c012e;
        @IdRes public static final int src_over = 0x7f0c012f;
        @IdRes public static final int start = 0x7f0c0130;
        /**
         * state_aspect_ratio, state_rotate and state_scale (0x7f0c0131 to 0x7f0c0133) are separate
         * from image_view_state_aspect_ratio and its neighbours at 0x7f0c007d to 0x7f0c007f. A
         * view given one of these IDs is not found by searching with the other.
         */
        @IdRes public static final int state_aspect_ratio = 0x7f0c0131;
        @IdRes public static final int state_rotate = 0x7f0c0132;
        @IdRes public static final int state_scale = 0x7f0c0133;
        @IdRes public static final int status_bar_latest_event_content = 0x7f0c0134;
        @IdRes public static final int stretch = 0x7f0c0135;
        @IdRes public static final int submenuarrow = 0x7f0c0136;
        @IdRes public static final int submit_area = 0x7f0c0137;
        @IdRes public static final int swipe_refresh_layout = 0x7f0c0138;
        @IdRes public static final int tabMode = 0x7f0c0139;
        @IdRes public static final int tag_transition_group = 0x7f0c013a;
        @IdRes public static final int tag_unhandled_key_event_manager = 0x7f0c013b;
        @IdRes public static final int tag_unhandled_key_listeners = 0x7f0c013c;
        @IdRes public static final int text = 0x7f0c013d;
        @IdRes public static final int text2 = 0x7f0c013e;
        @IdRes public static final int textSpacerNoButtons = 0x7f0c013f;
        @IdRes public static final int textSpacerNoTitle = 0x7f0c0140;
        @IdRes public static final int text_input_password_toggle = 0x7f0c0141;
        @IdRes public static final int text_view_rotate = 0x7f0c0142;
        @IdRes public static final int text_view_scale = 0x7f0c0143;
        @IdRes public static final int textinput_counter = 0x7f0c0144;
        @IdRes public static final int textinput_error = 0x7f0c0145;
        @IdRes public static final int textinput_helper_text = 0x7f0c0146;
        /**
         * time is 0x7f0c0147 and timepicker is 0x7f0c0148. Names that share a stem differ in value
         * by exactly one here, so mixing them up in a lookup gives no compile error, only a lookup
         * for the other view.
         */
        @IdRes public static final int time = 0x7f0c0147;
        @IdRes public static final int timepicker = 0x7f0c0148;
        @IdRes public static final int title = 0x7f0c0149;
        @IdRes public static final int titleDividerNoCustom = 0x7f0c014a;
        @IdRes public static final int title_template = 0x7f0c014b;
        @IdRes public static final int title_view = 0x7f0c014c;
        @IdRes public static final int titlebar = 0x7f0c014d;
        @IdRes public static final int toolbar = 0x7f0c014e;
        @IdRes public static final int toolbar_title = 0x7f0c014f;
        @IdRes public static final int top = 0x7f0c0150;
        @IdRes public static final int topPanel = 0x7f0c0151;
        @IdRes public static final int touch_outside = 0x7f0c0152;
        @IdRes public static final int transition_current_scene = 0x7f0c0153;
        @IdRes public static final int transition_layout_save = 0x7f0c0154;
        @IdRes public static final int transition_position = 0x7f0c0155;
        @IdRes public static final int transition_scene_layoutid_cache = 0x7f0c0156;
        @IdRes public static final int transition_transform = 0x7f0c0157;
        /**
         * This stretch follows case-sensitive character order. tvRichpushTitle comes before
         * tvTitle because 'R' (0x52) is below 'T' (0x54), and both come before tv_PlayPause
         * because '_' (0x5f) is above either letter. Likewise tv_PlayPause, tv_Quit and tv_Stop
         * come before tv_achievement, because capitals sort below lowercase letters.
         */
        @IdRes public static final int tvRichpushTitle = 0x7f0c0158;
        @IdRes public static final int tvTitle = 0x7f0c0159;
        @IdRes public static final int tv_PlayPause = 0x7f0c015a;
        @IdRes public static final int tv_Quit = 0x7f0c015b;
        @IdRes public static final int tv_Stop = 0x7f0c015c;
        @IdRes public static final int tv_achievement = 0x7f0c015d;
        @IdRes public static final int tv_address_and_phone = 0x7f0c015e;
        @IdRes public static final int tv_address_desc = 0x7f0c015f;
        /**
         * The four tv_ble_ entries take 0x7f0c0160 to 0x7f0c0163, each one above the last.
         */
        @IdRes public static final int tv_ble_device_bond = 0x7f0c0160;
        @IdRes public static final int tv_ble_device_name = 0x7f0c0161;
        @IdRes public static final int tv_ble_device_to_bind = 0x7f0c0162;
        @IdRes public static final int tv_ble_mac = 0x7f0c0163;
        @IdRes public static final int tv_brush_mode = 0x7f0c0164;
        @IdRes public static final int tv_brush_time = 0x7f0c0165;
        @IdRes public static final int tv_cancel = 0x7f0c0166;
        @IdRes public static final int tv_clean = 0x7f0c0167;
        @IdRes public static final int tv_complete_count = 0x7f0c0168;
        @IdRes public static final int tv_complete_count_desc = 0x7f0c0169;
        @IdRes public static final int tv_connect_person_and_phone = 0x7f0c016a;
        @IdRes public static final int tv_content = 0x7f0c016b;
        @IdRes public static final int tv_cycle = 0x7f0c016c;
        @IdRes public static final int tv_delete = 0x7f0c016d;
        @IdRes public static final int tv_device_name = 0x7f0c016e;
        @IdRes public static final int tv_device_status = 0x7f0c016f;
        @IdRes public static final int tv_dialog_content = 0x7f0c0170;
        /**
         * tv_dialog_title, 0x7f0c0171, sits one above tv_dialog_content, 0x7f0c0170. The ordering
         * follows the names, with "content" before "title", not any layout order.
         */
        @IdRes public static final int tv_dialog_title = 0x7f0c0171;
        @IdRes public static final int tv_duration = 0x7f0c0172;
        @IdRes public static final int tv_duration_desc = 0x7f0c0173;
        @IdRes public static final int tv_empty = 0x7f0c0174;
        @IdRes public static final int tv_exit = 0x7f0c0175;
        @IdRes public static final int tv_folder_name = 0x7f0c0176;
        @IdRes public static final int tv_guild_content = 0x7f0c0177;
        @IdRes public static final int tv_guild_title = 0x7f0c0178;
        @IdRes public static final int tv_img_num = 0x7f0c0179;
        @IdRes public static final int tv_integral_desc = 0x7f0c017a;
        @IdRes public static final int tv_integral_number = 0x7f0c017b;
        @IdRes public static final int tv_integral_time = 0x7f0c017c;
        @IdRes public static final int tv_integral_title = 0x7f0c017d;
        @IdRes public static final int tv_isGif = 0x7f0c017e;
        @IdRes public static final int tv_last_music = 0x7f0c017f;
        @IdRes public static final int tv_long_chart = 0x7f0c0180;
        @IdRes public static final int tv_mail_desc = 0x7f0c0181;
        @IdRes public static final int tv_medal = 0x7f0c0182;
        @IdRes public static final int tv_medal_desc = 0x7f0c0183;
        @IdRes public static final int tv_medal_title = 0x7f0c0184;
        @IdRes public static final int tv_middle = 0x7f0c0185;
        @IdRes public static final int tv_mission_count = 0x7f0c0186;
        @IdRes public static final int tv_mission_count_desc = 0x7f0c0187;
        @IdRes public static final int tv_mode_detail = 0x7f0c0188;
        /**
         * tv_mode_frequency1 to 6 take 0x7f0c0189 to 0x7f0c018e. Each is 0xe1 = 225 above its
         * ll_mode_frequency counterpart: 0x189 - 0xa8 = 393 - 168 = 225. That offset is a fact of
         * this listing and not a rule to compute with.
         */
        @IdRes public static final int tv_mode_frequency1 = 0x7f0c0189;
        @IdRes public static final int tv_mode_frequency2 = 0x7f0c018a;
        @IdRes public static final int tv_mode_frequency3 = 0x7f0c018b;
        @IdRes public static final int tv_mode_frequency4 = 0x7f0c018c;
        @IdRes public static final int tv_mode_frequency5 = 0x7f0c018d;
        @IdRes public static final int tv_mode_frequency6 = 0x7f0c018e;
        @IdRes public static final int tv_mode_name = 0x7f0c018f;
        @IdRes public static final int tv_mode_time = 0x7f0c0190;
        @IdRes public static final int tv_mode_title = 0x7f0c0191;
        @IdRes public static final int tv_mode_total_time = 0x7f0c0192;
        @IdRes public static final int tv_msg_detail = 0x7f0c0193;
        @IdRes public static final int tv_msg_time = 0x7f0c0194;
        @IdRes public static final int tv_msg_title = 0x7f0c0195;
        /**
         * tv_musicStatus, tv_musicTime and tv_musicTotal come before tv_music_name because 'S' and
         * 'T' (0x53, 0x54) sort below '_' (0x5f). In this stretch, case affects both the order and
         * the values assigned.
         */
        @IdRes public static final int tv_musicStatus = 0x7f0c0196;
        @IdRes public static final int tv_musicTime = 0x7f0c0197;
        @IdRes public static final int tv_musicTotal = 0x7f0c0198;
        @IdRes public static final int tv_music_name = 0x7f0c0199;
        @IdRes public static final int tv_music_state = 0x7f0c019a;
        @IdRes public static final int tv_new_mission = 0x7f0c019b;
        @IdRes public static final int tv_next_music = 0x7f0c019c;
        @IdRes public static final int tv_nickname = 0x7f0c019d;
        /**
         * tv_no_device, 0x7f0c019e, ends the run in which each value is exactly one above the one
         * before it.
         */
        @IdRes public static final int tv_no_device = 0x7f0c019e;
        /**
         * tv_right jumps to 0x7f0c01a8, 0x0a = 10 above tv_no_device. From here on, neither a
         * fixed step nor position in the list tells an entry's value, so each must be read from
         * its own field.
         */
        @IdRes public static final int tv_right = 0x7f0c01a8;
        /**
         * tv_title is 0x7f0c01b0, eight above tv_right. It is the last entry here that still
         * follows name order.
         */
        @IdRes public static final int tv_title = 0x7f0c01b0;
        /**
         * ll_titlebar breaks name order by coming after the tv_ names. Its value, 0x7f0c0258, is
         * 0xa8 = 168 above tv_title, so a search that relies on either alphabetical or numeric
         * adjacency would miss it.
         */
        @IdRes public static final int ll_titlebar = 0x7f0c0258;
        /**
         * btn_exchange, 0x7f0c025a, is two above ll_titlebar and is the largest value in the
         * class. In decimal, 0x25a = 602 gives 2131492864 + 602 = 2131493466.
         */
        @IdRes public static final int btn_exchange = 0x7f0c025a;
    }
}
