/*
 * Maps resource names to int ids, grouped by resource type into three nested classes: IdRes for
 * view ids, StringRes for strings and LayoutRes for layouts. Most entries are written as literals;
 * a few copy a field of R instead. Nothing here computes or checks a value, so a caller gets
 * exactly the number on that entry's line. Each literal must equal the id the build gives that
 * resource, or a lookup by it finds nothing or the wrong resource.
 */
package com.xl.basic.push;

/**
 * The outer class has no members of its own and the nested classes keep no state. The only
 * initialization is Java's own class initialization, which assigns any entry that is not a
 * compile-time constant.
 */
public final class ResourceIds {
    /**
     * View ids are listed in name order, and their literal values rise strictly along the list,
     * from 2131230726 for action0 to 2131231351 for xl_toast_txt. The values are not consecutive,
     * so a name's place in the list cannot give its value; each must be read from its own line.
     */
    public static final class IdRes {
        /**
         * A static final int with a literal initializer is a compile-time constant. javac copies
         * the number into each class that reads it, so a changed value only reaches such a class
         * once that class is recompiled. These fields can also be used as switch case labels.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int activity_chooser_view_content = 2131230745;
        public static final int add = 2131230746;
        public static final int adjust_height = 2131230747;
        public static final int adjust_width = 2131230748;
        public static final int alertTitle = 2131230749;
        /**
         * The run of values breaks here. alertTitle is 2131230749 and async is 2131230756, a step
         * of 7, and no entry in this class holds any value in between.
         */
        public static final int async = 2131230756;
        public static final int auto = 2131230757;
        public static final int automatic = 2131230758;
        public static final int barrier = 2131230762;
        public static final int blocking = 2131230765;
        public static final int bottom = 2131230766;
        public static final int box_count = 2131230770;
        public static final int btn_action = 2131230775;
        public static final int btn_empty_guide = 2131230779;
        /**
         * Another break: btn_empty_guide is 2131230779 and button is 2131230792. Because the
         * literals rise strictly, no two literal entries in this class share a number.
         */
        public static final int button = 2131230792;
        public static final int buttonPanel = 2131230793;
        public static final int cancel_action = 2131230795;
        public static final int cancel_button = 2131230796;
        public static final int center = 2131230799;
        public static final int chains = 2131230803;
        public static final int checkbox = 2131230804;
        public static final int chronometer = 2131230805;
        /**
         * This name also appears in StringRes with a different value. Ids of different resource
         * types are separate, so a shared name says nothing about a shared value.
         */
        public static final int com_facebook_body_frame = 2131230814;
        public static final int com_facebook_button_xout = 2131230815;
        /**
         * This name is the one that also appears in StringRes. It is 2131230816 here and
         * 2131492920 there, so callers must take it from the nested class that matches the
         * resource type they pass.
         */
        public static final int com_facebook_device_auth_instructions = 2131230816;
        public static final int com_facebook_fragment_container = 2131230817;
        public static final int com_facebook_login_fragment_progress_bar = 2131230818;
        public static final int com_facebook_smart_instructions_0 = 2131230819;
        public static final int com_facebook_smart_instructions_or = 2131230820;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230821;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230822;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230823;
        public static final int confirmation_code = 2131230824;
        public static final int contentPanel = 2131230826;
        public static final int content_rel = 2131230828;
        public static final int custom = 2131230834;
        public static final int customPanel = 2131230835;
        public static final int dark = 2131230837;
        public static final int decor_content_parent = 2131230838;
        public static final int default_activity_button = 2131230839;
        public static final int dimensions = 2131230845;
        public static final int direct = 2131230846;
        public static final int display_always = 2131230849;
        /**
         * The dlg_ entries are not one apart throughout. dlg_custom is 2131230856 and
         * dlg_neutral_btn is 2131230861, so no entry here uses the four values between them.
         */
        public static final int dlg_cancel_btn = 2131230852;
        public static final int dlg_confirm_btn = 2131230853;
        public static final int dlg_content = 2131230854;
        public static final int dlg_content_choice_checkbox = 2131230855;
        public static final int dlg_custom = 2131230856;
        public static final int dlg_neutral_btn = 2131230861;
        public static final int dlg_title = 2131230862;
        public static final int dlg_title_layout = 2131230863;
        public static final int edit_query = 2131230878;
        public static final int end = 2131230879;
        public static final int end_padder = 2131230880;
        public static final int expand_activities_button = 2131230889;
        public static final int expanded_menu = 2131230891;
        public static final int forever = 2131230904;
        public static final int gone = 2131230908;
        public static final int home = 2131230917;
        public static final int horizontal = 2131230930;
        public static final int icon = 2131230931;
        public static final int icon_group = 2131230932;
        public static final int icon_only = 2131230933;
        public static final int image = 2131230935;
        public static final int info = 2131230939;
        public static final int inline = 2131230940;
        public static final int invisible = 2131230941;
        public static final int italic = 2131230942;
        public static final int iv_arrow_down = 2131230945;
        public static final int iv_arrow_up = 2131230946;
        public static final int iv_icon = 2131230962;
        /**
         * This value is read from R.id rather than written as a literal, so it follows whatever
         * the generated R class holds. It is a compile-time constant only if that R field is one.
         * Otherwise it is assigned when IdRes is initialized and cannot be used as a switch case
         * label.
         */
        public static final int iv_push_play_btn = R.id.iv_push_play_btn;
        public static final int iv_push_poster = R.id.iv_push_poster;
        /**
         * The literal sequence resumes: iv_icon is 2131230962 and large is 2131230979. The two
         * R-based entries between them sit there by name, and their values need not fall within
         * that range.
         */
        public static final int large = 2131230979;
        public static final int left = 2131230994;
        public static final int light = 2131230996;
        /**
         * line1 and line3 hold the consecutive values 2131230997 and 2131230998, so the digits in
         * these names do not match any spacing of their values.
         */
        public static final int line1 = 2131230997;
        public static final int line3 = 2131230998;
        public static final int listMode = 2131230999;
        public static final int list_item = 2131231000;
        public static final int lottie_layer_name = 2131231006;
        public static final int media_actions = 2131231008;
        public static final int message = 2131231013;
        public static final int messenger_send_button = 2131231014;
        public static final int multiply = 2131231017;
        public static final int nav_back = 2131231024;
        public static final int nav_bar_content = 2131231026;
        public static final int nav_right_items = 2131231034;
        public static final int nav_title = 2131231036;
        public static final int never_display = 2131231040;
        public static final int none = 2131231041;
        public static final int normal = 2131231042;
        public static final int notification_background = 2131231043;
        public static final int notification_main_column = 2131231044;
        public static final int notification_main_column_container = 2131231045;
        public static final int open_graph = 2131231047;
        public static final int packed = 2131231049;
        public static final int page = 2131231050;
        public static final int parent = 2131231052;
        public static final int parentPanel = 2131231053;
        public static final int pb_loading = 2131231056;
        public static final int percent = 2131231061;
        /**
         * poster_container is 2131231090, 29 above percent at 2131231061, the widest step in this
         * class so far.
         */
        public static final int poster_container = 2131231090;
        public static final int progress_bar = 2131231092;
        public static final int progress_circular = 2131231093;
        public static final int progress_horizontal = 2131231094;
        public static final int radio = 2131231095;
        public static final int restart = 2131231105;
        public static final int reverse = 2131231106;
        public static final int right = 2131231108;
        public static final int right_icon = 2131231109;
        public static final int right_side = 2131231110;
        public static final int screen = 2131231119;
        public static final int scrollIndicatorDown = 2131231121;
        public static final int scrollIndicatorUp = 2131231122;
        public static final int scrollView = 2131231123;
        public static final int search_badge = 2131231126;
        public static final int search_bar = 2131231127;
        public static final int search_button = 2131231129;
        public static final int search_close_btn = 2131231130;
        public static final int search_edit_frame = 2131231132;
        public static final int search_go_btn = 2131231134;
        public static final int search_mag_icon = 2131231135;
        public static final int search_plate = 2131231136;
        public static final int search_src_text = 2131231138;
        public static final int search_voice_btn = 2131231140;
        public static final int select_dialog_listview = 2131231142;
        public static final int shortcut = 2131231151;
        public static final int small = 2131231174;
        public static final int spacer = 2131231190;
        public static final int split_action_bar = 2131231191;
        public static final int spread = 2131231192;
        public static final int spread_inside = 2131231193;
        public static final int src_atop = 2131231194;
        public static final int src_in = 2131231195;
        public static final int src_over = 2131231196;
        public static final int standard = 2131231197;
        public static final int start = 2131231198;
        public static final int status_bar_latest_event_content = 2131231199;
        public static final int strong = 2131231203;
        public static final int submenuarrow = 2131231204;
        public static final int submit_area = 2131231205;
        public static final int tabMode = 2131231211;
        public static final int tag_transition_group = 2131231216;
        public static final int text = 2131231233;
        public static final int text2 = 2131231234;
        public static final int textSpacerNoButtons = 2131231235;
        public static final int textSpacerNoTitle = 2131231236;
        public static final int time = 2131231241;
        public static final int title = 2131231242;
        public static final int titleDividerNoCustom = 2131231243;
        public static final int title_template = 2131231248;
        public static final int top = 2131231249;
        public static final int topPanel = 2131231250;
        public static final int tv_desc = 2131231264;
        public static final int tv_detail = 2131231266;
        public static final int tv_guide_tip = 2131231271;
        public static final int tv_loading = 2131231274;
        public static final int tv_message = 2131231277;
        public static final int tv_percent = 2131231278;
        /**
         * These two are also read from R.id, as are iv_push_play_btn and iv_push_poster, and the
         * same constant rule applies. These four are the only IdRes entries not written as
         * literals.
         */
        public static final int tv_push_desc = R.id.tv_push_desc;
        public static final int tv_push_title = R.id.tv_push_title;
        /**
         * tv_title is 2131231296, above tv_percent at 2131231278, so the rising order of the
         * literals holds across the R-based pair between them.
         */
        public static final int tv_title = 2131231296;
        public static final int uniform = 2131231302;
        public static final int unknown = 2131231303;
        public static final int up = 2131231304;
        public static final int vertical = 2131231306;
        public static final int weak = 2131231340;
        public static final int wide = 2131231345;
        public static final int wrap = 2131231348;
        public static final int wrap_content = 2131231349;
        /**
         * This is the last and largest IdRes literal. A view id added by hand goes into this list
         * in name order, and its number must match the id the build gives that view.
         */
        public static final int xl_toast_txt = 2131231351;
    }

    /**
     * String ids are listed in name order with literals rising from 2131492864 to 2131493178.
     * Every literal here is larger than every literal in IdRes and LayoutRes, so the three classes
     * do not share a value.
     */
    public final static class StringRes {
        /**
         * The abc_ entries run without gaps from 2131492864 to 2131492892, so each is exactly one
         * more than the entry above it.
         */
        public static final int abc_action_bar_home_description = 2131492864;
        public static final int abc_action_bar_up_description = 2131492865;
        public static final int abc_action_menu_overflow_description = 2131492866;
        public static final int abc_action_mode_done = 2131492867;
        public static final int abc_activity_chooser_view_see_all = 2131492868;
        public static final int abc_activitychooserview_choose_application = 2131492869;
        public static final int abc_capital_off = 2131492870;
        public static final int abc_capital_on = 2131492871;
        public static final int abc_font_family_body_1_material = 2131492872;
        public static final int abc_font_family_body_2_material = 2131492873;
        public static final int abc_font_family_button_material = 2131492874;
        public static final int abc_font_family_caption_material = 2131492875;
        public static final int abc_font_family_display_1_material = 2131492876;
        public static final int abc_font_family_display_2_material = 2131492877;
        public static final int abc_font_family_display_3_material = 2131492878;
        public static final int abc_font_family_display_4_material = 2131492879;
        public static final int abc_font_family_headline_material = 2131492880;
        public static final int abc_font_family_menu_material = 2131492881;
        public static final int abc_font_family_subhead_material = 2131492882;
        public static final int abc_font_family_title_material = 2131492883;
        public static final int abc_search_hint = 2131492884;
        public static final int abc_searchview_description_clear = 2131492885;
        public static final int abc_searchview_description_query = 2131492886;
        public static final int abc_searchview_description_search = 2131492887;
        public static final int abc_searchview_description_submit = 2131492888;
        public static final int abc_searchview_description_voice = 2131492889;
        public static final int abc_shareactionprovider_share_with = 2131492890;
        public static final int abc_shareactionprovider_share_with_application = 2131492891;
        public static final int abc_toolbar_collapse_description = 2131492892;
        /**
         * app_name is 2131492897, five above abc_toolbar_collapse_description at 2131492892, so
         * the consecutive run breaks here.
         */
        public static final int app_name = 2131492897;
        /**
         * This is the StringRes counterpart of the IdRes entry of the same name: 2131492920 here
         * and 2131230816 there. A string lookup with the IdRes value would ask for a different
         * resource.
         */
        public static final int com_facebook_device_auth_instructions = 2131492920;
        public static final int com_facebook_image_download_unknown_error = 2131492921;
        public static final int com_facebook_internet_permission_error_message = 2131492922;
        public static final int com_facebook_internet_permission_error_title = 2131492923;
        public static final int com_facebook_like_button_liked = 2131492924;
        public static final int com_facebook_like_button_not_liked = 2131492925;
        public static final int com_facebook_loading = 2131492926;
        public static final int com_facebook_loginview_cancel_action = 2131492927;
        public static final int com_facebook_loginview_log_in_button = 2131492928;
        public static final int com_facebook_loginview_log_in_button_continue = 2131492929;
        public static final int com_facebook_loginview_log_in_button_long = 2131492930;
        public static final int com_facebook_loginview_log_out_action = 2131492931;
        public static final int com_facebook_loginview_log_out_button = 2131492932;
        public static final int com_facebook_loginview_logged_in_as = 2131492933;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131492934;
        public static final int com_facebook_send_button_text = 2131492935;
        public static final int com_facebook_share_button_text = 2131492936;
        public static final int com_facebook_smart_device_instructions = 2131492937;
        public static final int com_facebook_smart_device_instructions_or = 2131492938;
        public static final int com_facebook_smart_login_confirmation_cancel = 2131492939;
        public static final int com_facebook_smart_login_confirmation_continue_as = 2131492940;
        public static final int com_facebook_smart_login_confirmation_title = 2131492941;
        public static final int com_facebook_tooltip_default = 2131492942;
        /**
         * The values stay consecutive from com_facebook_device_auth_instructions at 2131492920
         * through this run of entries to common_signin_button_text_long at 2131492960, so each is
         * one more than the entry above it.
         */
        public static final int common_google_play_services_enable_button = 2131492943;
        public static final int common_google_play_services_enable_text = 2131492944;
        public static final int common_google_play_services_enable_title = 2131492945;
        public static final int common_google_play_services_install_button = 2131492946;
        public static final int common_google_play_services_install_text = 2131492947;
        public static final int common_google_play_services_install_title = 2131492948;
        public static final int common_google_play_services_notification_channel_name = 2131492949;
        public static final int common_google_play_services_notification_ticker = 2131492950;
        public static final int common_google_play_services_unknown_issue = 2131492951;
        public static final int common_google_play_services_unsupported_text = 2131492952;
        public static final int common_google_play_services_update_button = 2131492953;
        public static final int common_google_play_services_update_text = 2131492954;
        public static final int common_google_play_services_update_title = 2131492955;
        public static final int common_google_play_services_updating_text = 2131492956;
        public static final int common_google_play_services_wear_update_text = 2131492957;
        public static final int common_open_on_phone = 2131492958;
        public static final int common_signin_button_text = 2131492959;
        public static final int common_signin_button_text_long = 2131492960;
        /**
         * commonui_dialog_title_tips at 2131492966 starts a new consecutive run of five entries,
         * ending at commonui_retry at 2131492970.
         */
        public static final int commonui_dialog_title_tips = 2131492966;
        public static final int commonui_loading_tips = 2131492967;
        public static final int commonui_no_network_toast = 2131492968;
        public static final int commonui_refresh = 2131492969;
        public static final int commonui_retry = 2131492970;
        /**
         * These two copy R.string fields and are the only StringRes entries that do so. As with
         * the R-based IdRes entries, they are compile-time constants only if those R fields are
         * constants.
         */
        public static final int default_notification_channel_id = R.string.default_notification_channel_id;
        public static final int default_notification_channel_name = R.string.default_notification_channel_name;
        /**
         * The literals resume at 2131492975. The R-based pair above is placed by name, not by a
         * value shown in this class.
         */
        public static final int dialog_button_text_cancel = 2131492975;
        public static final int dialog_button_text_confirm = 2131492976;
        public static final int dialog_button_text_next = 2131492977;
        public static final int error_blank_explore_now = 2131493020;
        /**
         * facebook_app_id holds only the id of a string resource. The text of that resource is not
         * stored in this class.
         */
        public static final int facebook_app_id = 2131493021;
        public static final int fcm_fallback_notification_channel_label = 2131493028;
        public static final int gcm_fallback_notification_channel_label = 2131493035;
        public static final int messenger_send_button_text = 2131493060;
        public static final int network_unavailable_tips = 2131493074;
        public static final int search_menu_title = 2131493099;
        public static final int status_bar_notification_info_overflow = 2131493136;
        /**
         * The final two values, 2131493177 and 2131493178, are consecutive and close the class.
         */
        public static final int vod_player_music_playing_lottie_data = 2131493177;
        public static final int vod_player_music_playing_lottie_images = 2131493178;
    }

    /**
     * Layout resources
     */
    public final static class LayoutRes {
        /**
         * Layout literals rise in name order from 2131361792 here to 2131361965. The abc_ entries
         * are consecutive through abc_tooltip at 2131361818.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        public static final int abc_tooltip = 2131361818;
        /**
         * The com_facebook_ and commonui_ layouts form one consecutive run, from 2131361839 to
         * commonui_toast_view at 2131361849.
         */
        public static final int com_facebook_activity_layout = 2131361839;
        public static final int com_facebook_device_auth_dialog_fragment = 2131361840;
        public static final int com_facebook_login_fragment = 2131361841;
        public static final int com_facebook_smart_device_dialog_fragment = 2131361842;
        public static final int com_facebook_tooltip_bubble = 2131361843;
        public static final int commonui_alert_indicator_view = 2131361844;
        public static final int commonui_basic_alert_dialog_view = 2131361845;
        public static final int commonui_layout_error_blank_view = 2131361846;
        public static final int commonui_layout_loading_btn = 2131361847;
        public static final int commonui_loading_indicator_view = 2131361848;
        public static final int commonui_toast_view = 2131361849;
        /**
         * layout_navigation_bar_divider is 2131361908, well above 2131361849. The three
         * layout_navigation entries are consecutive.
         */
        public static final int layout_navigation_bar_divider = 2131361908;
        public static final int layout_navigation_title_bar_dark = 2131361909;
        public static final int layout_navigation_title_bar_light = 2131361910;
        /**
         * These three names are copied from R.layout and are the only LayoutRes entries that are
         * not literals. Like the R-based entries in the other classes, they are constants only if
         * the R fields are.
         */
        public static final int layout_push_custom_big_content = R.layout.layout_push_custom_big_content;
        public static final int layout_push_custom_meduim_content = R.layout.layout_push_custom_meduim_content;
        public static final int layout_push_custom_small_content = R.layout.layout_push_custom_small_content;
        /**
         * Literals resume at 2131361935 and stay consecutive through
         * notification_template_part_time at 2131361956.
         */
        public static final int layout_tip_pop_window = 2131361935;
        public static final int messenger_button_send_blue_large = 2131361936;
        public static final int messenger_button_send_blue_round = 2131361937;
        public static final int messenger_button_send_blue_small = 2131361938;
        public static final int messenger_button_send_white_large = 2131361939;
        public static final int messenger_button_send_white_round = 2131361940;
        public static final int messenger_button_send_white_small = 2131361941;
        public static final int notification_action = 2131361942;
        public static final int notification_action_tombstone = 2131361943;
        public static final int notification_media_action = 2131361944;
        public static final int notification_media_cancel_action = 2131361945;
        public static final int notification_template_big_media = 2131361946;
        public static final int notification_template_big_media_custom = 2131361947;
        public static final int notification_template_big_media_narrow = 2131361948;
        public static final int notification_template_big_media_narrow_custom = 2131361949;
        public static final int notification_template_custom_big = 2131361950;
        public static final int notification_template_icon_group = 2131361951;
        public static final int notification_template_lines_media = 2131361952;
        public static final int notification_template_media = 2131361953;
        public static final int notification_template_media_custom = 2131361954;
        public static final int notification_template_part_chronometer = 2131361955;
        public static final int notification_template_part_time = 2131361956;
        /**
         * The select_dialog_ entries restart at 2131361960, leaving 2131361957 to 2131361959
         * unused by any entry here.
         */
        public static final int select_dialog_item_material = 2131361960;
        public static final int select_dialog_multichoice_material = 2131361961;
        public static final int select_dialog_singlechoice_material = 2131361962;
        /**
         * This is the last and largest LayoutRes literal, still below every StringRes literal.
         */
        public static final int support_simple_spinner_dropdown_item = 2131361965;
    }
}
