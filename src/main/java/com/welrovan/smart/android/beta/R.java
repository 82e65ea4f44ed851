package com.welrovan.smart.android.beta;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_applock = 2131492894;
        public static int activity_onboarding = 2131492905;
        public static int backup_item = 2131492972;
        public static int backup_menu = 2131492973;
        public static int edit_dialog = 2131493001;
        public static int edit_dialog_item = 2131493002;
        public static int fragment_display = 2131493015;
        public static int fragment_general = 2131493024;
        public static int fragment_gesture_new = 2131493025;
        public static int fragment_hidden_apps = 2131493028;
        public static int fragment_hide_apps = 2131493030;
        public static int fragment_settings = 2131493035;
        public static int inclide_layout_permission = 2131493055;
        public static int layout_child_perm = 2131493076;
        public static int layout_notification_compat = 2131493094;
        public static int layout_parent_perm = 2131493096;
        public static int layout_splash_wallpaper = 2131493102;
        public static int lean_activity_hide_apps = 2131493105;
        public static int lean_activity_icon_pack_list = 2131493106;
        public static int lean_activity_icon_picker = 2131493107;
        public static int lean_activity_timeout = 2131493108;
        public static int lean_item_app_icon = 2131493109;
        public static int lean_item_hide_app = 2131493110;
        public static int lean_item_icon_pack = 2131493111;
        public static int lock_notification_header = 2131493113;
        public static int lock_notification_header_dark = 2131493114;
        public static int lock_notification_item = 2131493115;
        public static int lock_notification_item_dark = 2131493116;
        public static int ob_app_item = 2131493136;
        public static int ob_fapp_item = 2131493137;
        public static int ob_folder_item = 2131493138;
        public static int ob_happ_item = 2131493139;
        public static int ob_layout_page3 = 2131493140;
        public static int ob_layout_page4 = 2131493141;
        public static int ob_section = 2131493142;
        public static int onboarding_first = 2131493144;
        public static int service_overlay_applock = 2131493190;
    }

    public static final class id {
        private id() {
        }

        public static int action_new_backup = 2131296336;
        public static int action_restore_backup = 2131296343;
        public static int activity_hide_apps_progress = 2131296351;
        public static int activity_hide_apps_recycler_view = 2131296352;
        public static int api_33 = 2131296386;
        public static int api_old = 2131296387;
        public static int appNameHeaderTextView = 2131296388;
        public static int app_grid = 2131296395;
        public static int app_icon = 2131296396;
        public static int app_title = 2131296404;
        public static int applock_divider = 2131296406;
        public static int arrow = 2131296415;
        public static int back_step = 2131296425;
        public static int backup_item = 2131296428;
        public static int btnGrantPermissions = 2131296463;
        public static int btn_add_apps = 2131296464;
        public static int btn_allow = 2131296466;
        public static int btn_cancel = 2131296470;
        public static int btn_done = 2131296476;
        public static int btn_finish = 2131296477;
        public static int btn_finish_all = 2131296478;
        public static int btn_finish_wallpaper = 2131296479;
        public static int btn_forgot = 2131296480;
        public static int btn_hide = 2131296481;
        public static int btn_permission_read = 2131296488;
        public static int btn_skip_apps = 2131296500;
        public static int btn_skip_permission = 2131296501;
        public static int btn_start = 2131296502;
        public static int button_bar = 2131296507;
        public static int cb_agr = 2131296533;
        public static int cb_app_select = 2131296534;
        public static int cb_desktop_lock = 2131296535;
        public static int cb_desktop_show_24time = 2131296536;
        public static int cb_desktop_show_bounce = 2131296537;
        public static int cb_desktop_show_leftpage = 2131296538;
        public static int cb_desktop_showweather = 2131296539;
        public static int cb_desktop_showwidget = 2131296540;
        public static int cb_folder = 2131296546;
        public static int cb_general_auto_add_shortcuts = 2131296547;
        public static int cb_general_notification_counter = 2131296548;
        public static int cb_general_transparent_navigation_bar = 2131296549;
        public static int cb_general_two_line = 2131296550;
        public static int cb_gesture_one_finger_down = 2131296551;
        public static int cb_gesture_two_finger_down = 2131296552;
        public static int cb_lock_screen = 2131296553;
        public static int center = 2131296559;
        public static int center_page1 = 2131296561;
        public static int center_page2 = 2131296562;
        public static int checkboxDarkMode = 2131296576;
        public static int checkboxNotifications = 2131296577;
        public static int container = 2131296594;
        public static int customizationLayout = 2131296614;
        public static int description = 2131296630;
        public static int desk_bg = 2131296631;
        public static int div_folder = 2131296661;
        public static int div_permission = 2131296662;
        public static int divider_gesture_dm = 2131296667;
        public static int divider_search = 2131296668;
        public static int editText = 2131296694;
        public static int el = 2131296705;
        public static int folderList = 2131296742;
        public static int header_1 = 2131296773;
        public static int header_2 = 2131296774;
        public static int hide_app_checkbox = 2131296784;
        public static int hide_app_class_name = 2131296785;
        public static int hide_app_container = 2131296786;
        public static int hide_app_icon = 2131296787;
        public static int hide_app_name = 2131296788;
        public static int hotlist = 2131296796;
        public static int ic_arrow_applock = 2131296813;
        public static int icon = 2131296814;
        public static int icon_change = 2131296822;
        public static int icon_err = 2131296823;
        public static int icon_list_recycler_view = 2131296826;
        public static int icon_picker_container = 2131296828;
        public static int icon_picker_filter = 2131296829;
        public static int icon_picker_frame = 2131296830;
        public static int icon_picker_loading_container = 2131296831;
        public static int icon_picker_recycler_view = 2131296832;
        public static int im_about = 2131296837;
        public static int im_applock = 2131296839;
        public static int im_arrow_hotseat = 2131296841;
        public static int im_batteryOpt = 2131296844;
        public static int im_clear_all_notification = 2131296845;
        public static int im_desktop = 2131296847;
        public static int im_desktop__shadow = 2131296848;
        public static int im_desktop_lock = 2131296849;
        public static int im_desktop_show_24time = 2131296850;
        public static int im_desktop_show_bounce = 2131296851;
        public static int im_desktop_show_leftpage = 2131296852;
        public static int im_desktop_showweather = 2131296853;
        public static int im_desktop_showwidget = 2131296854;
        public static int im_drawer = 2131296855;
        public static int im_general_notification = 2131296865;
        public static int im_gesture = 2131296866;
        public static int im_help = 2131296874;
        public static int im_hideapps = 2131296875;
        public static int im_home = 2131296876;
        public static int im_info_battery = 2131296879;
        public static int im_locker = 2131296882;
        public static int im_permission = 2131296883;
        public static int im_rate = 2131296884;
        public static int im_restart = 2131296885;
        public static int im_search = 2131296886;
        public static int im_social = 2131296891;
        public static int im_thems = 2131296896;
        public static int im_weather = 2131296899;
        public static int image_avatar = 2131296903;
        public static int intro_layout = 2131296927;
        public static int item_icon_pack_container = 2131296935;
        public static int item_icon_pack_name = 2131296936;
        public static int iv_appicon = 2131296941;
        public static int iv_appicon1 = 2131296942;
        public static int iv_appicon2 = 2131296943;
        public static int iv_appicon3 = 2131296944;
        public static int iv_appicon4 = 2131296945;
        public static int lean_item_app_icon = 2131296966;
        public static int lean_item_app_icon_container = 2131296967;
        public static int lin__batteryOpt = 2131296972;
        public static int lin_about = 2131296973;
        public static int lin_app_drawer = 2131296975;
        public static int lin_applock = 2131296977;
        public static int lin_batteryOpt = 2131296994;
        public static int lin_desktop = 2131296997;
        public static int lin_desktop_lock = 2131296999;
        public static int lin_desktop_show_24time = 2131297000;
        public static int lin_desktop_show_bounce = 2131297001;
        public static int lin_desktop_show_leftpage = 2131297002;
        public static int lin_desktop_showweather = 2131297003;
        public static int lin_desktop_showwidget = 2131297004;
        public static int lin_display = 2131297006;
        public static int lin_folder = 2131297017;
        public static int lin_folder_content = 2131297018;
        public static int lin_footer_page1 = 2131297019;
        public static int lin_footer_page2 = 2131297020;
        public static int lin_general = 2131297021;
        public static int lin_general_auto_add_shortcuts = 2131297022;
        public static int lin_general_notification = 2131297023;
        public static int lin_general_notification_counter = 2131297024;
        public static int lin_general_transparent_navigation_bar = 2131297025;
        public static int lin_general_two_line = 2131297026;
        public static int lin_gesture = 2131297027;
        public static int lin_gesture_dm = 2131297028;
        public static int lin_gesture_double_tap_to_lock = 2131297030;
        public static int lin_gesture_home_action = 2131297034;
        public static int lin_gesture_one_finger_down = 2131297036;
        public static int lin_gesture_two_finger_down = 2131297038;
        public static int lin_help = 2131297042;
        public static int lin_hideapps = 2131297044;
        public static int lin_home = 2131297045;
        public static int lin_hotseat = 2131297046;
        public static int lin_iconsize = 2131297047;
        public static int lin_locker = 2131297062;
        public static int lin_permission = 2131297066;
        public static int lin_rate = 2131297068;
        public static int lin_restart = 2131297070;
        public static int lin_search = 2131297071;
        public static int lin_set_home = 2131297082;
        public static int lin_social = 2131297084;
        public static int lin_themes = 2131297089;
        public static int lin_wallpapers = 2131297097;
        public static int lin_weather = 2131297098;
        public static int linear_welcome = 2131297105;
        public static int loading_progress_bar = 2131297114;
        public static int local_backup_title = 2131297116;
        public static int lock = 2131297118;
        public static int locker_divider = 2131297119;
        public static int logo = 2131297120;
        public static int logoImageView = 2131297121;
        public static int main_bg = 2131297125;
        public static int menu_custom_icon_reset = 2131297136;
        public static int menu_unhide = 2131297138;
        public static int messageTextView = 2131297140;
        public static int notificationItemLayout = 2131297179;
        public static int packageNameText = 2131297199;
        public static int package_icon = 2131297200;
        public static int page1 = 2131297204;
        public static int page2 = 2131297205;
        public static int page_3 = 2131297206;
        public static int page_4 = 2131297207;
        public static int passlock_layout = 2131297236;
        public static int pattern_layout = 2131297239;
        public static int permissionLayout = 2131297245;
        public static int preview = 2131297256;
        public static int preview_container = 2131297257;
        public static int primaryButton = 2131297259;
        public static int progress_bar = 2131297263;
        public static int progress_circular = 2131297264;
        public static int recycler_lock_notifications = 2131297296;
        public static int remote_view_parent = 2131297302;
        public static int reset_name_button = 2131297306;
        public static int row = 2131297316;
        public static int section_title = 2131297369;
        public static int selected_1 = 2131297378;
        public static int selected_2 = 2131297379;
        public static int smallIconImageView = 2131297400;
        public static int splash_image = 2131297409;
        public static int sw_gesture_dm = 2131297439;
        public static int text_request = 2131297478;
        public static int text_view_permission = 2131297479;
        public static int text_view_permission_desc = 2131297480;
        public static int textview_agreement = 2131297481;
        public static int title = 2131297492;
        public static int titleTextView = 2131297494;
        public static int title_app_folder = 2131297495;
        public static int title_app_hotseat = 2131297496;
        public static int tvChild = 2131297511;
        public static int tvParent = 2131297512;
        public static int tv_app_name = 2131297514;
        public static int tv_battery_note = 2131297524;
        public static int tv_display_sub_show_24time = 2131297527;
        public static int tv_general_notification_summery = 2131297532;
        public static int tv_general_notification_summery_counter = 2131297533;
        public static int tv_index_no = 2131297537;
        public static int tv_sub_gridsize = 2131297571;
        public static int vs_page3 = 2131297620;
        public static int vs_page4 = 2131297621;
        public static int wallpaper = 2131297627;
        public static int wallpaper_1 = 2131297628;
        public static int wallpaper_2 = 2131297629;
    }

    public static final class menu {
        private menu() {
        }

        public static int app_hide_menu = 2131558401;
        public static int lean_menu_icon_picker = 2131558405;
        public static int menu_lock = 2131558406;
    }

    public static final class style {
        private style() {
        }

        public static int SplashListTheme = 2131886369;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int app_icon_size = 2131165310;
        public static int custom_app_icon_margin = 2131165349;
        public static int custom_app_icon_size = 2131165350;
        public static int edit_dialog_min_width = 2131165398;
        public static int grid_item_spacing = 2131165451;
        public static int hide_apps_icon_margin = 2131165456;
        public static int hide_apps_icon_size = 2131165457;
        public static int icon_pack_icon_size = 2131165481;
    }

    public static final class anim {
        private anim() {
        }

        public static int no_anim = 2130771996;
        public static int task_open_enter = 2130772002;
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099707;
        public static int blue_grey_500 = 2131099710;
        public static int colorAccent = 2131099732;
        public static int colorPrimary = 2131099736;
        public static int colorPrimaryDark = 2131099737;
        public static int colorSecondary = 2131099738;
        public static int ic_app_settings_background = 2131099837;
        public static int ic_app_themes_background = 2131099838;
        public static int ic_launcher_home_background = 2131099839;
        public static int qsb_dark_icon_tint = 2131099962;
        public static int qsb_icon_shadow_color = 2131099963;
        public static int translucent_white = 2131100019;
        public static int transparent = 2131100020;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_app_settings = 2131623936;
        public static int ic_app_settings_foreground = 2131623937;
        public static int ic_app_settings_round = 2131623938;
        public static int ic_app_themes = 2131623939;
        public static int ic_app_themes_foreground = 2131623940;
        public static int ic_app_themes_round = 2131623941;
        public static int ic_notification = 2131623946;
    }

    public static final class string {
        private string() {
        }

        public static int default_web_client_id = 2131820844;
        public static int derived_app_name = 2131820849;
        public static int firebase_database_url = 2131820998;
        public static int gcm_defaultSenderId = 2131821048;
        public static int google_api_key = 2131821088;
        public static int google_app_id = 2131821089;
        public static int google_crash_reporting_api_key = 2131821090;
        public static int google_storage_bucket = 2131821091;
        public static int project_id = 2131821527;
    }

    public static final class xml {
        private xml() {
        }

        public static int default_screen_1 = 2132017155;
        public static int device_admin = 2132017161;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_border = 2131231003;
        public static int bg_count = 2131231007;
        public static int bg_deferred_app_widget = 2131231008;
        public static int bg_dialog_appshotseat = 2131231009;
        public static int bg_lock_noty_counter = 2131231014;
        public static int bg_lock_noty_header = 2131231015;
        public static int bg_lock_noty_header_dark = 2131231016;
        public static int bg_lock_noty_last = 2131231017;
        public static int bg_lock_noty_last_dark = 2131231018;
        public static int bg_permission_round = 2131231020;
        public static int bg_round_search_section_alpha = 2131231021;
        public static int check_tick_ob = 2131231065;
        public static int ic_backup = 2131231212;
        public static int ic_check = 2131231225;
        public static int ic_check_white = 2131231226;
        public static int ic_close = 2131231230;
        public static int ic_file_restore = 2131231261;
        public static int ic_hide_app = 2131231265;
        public static int ic_icon_change = 2131231266;
        public static int ic_list_remove = 2131231278;
        public static int ic_lock_color = 2131231279;
        public static int ic_restore = 2131231310;
        public static int ic_restore_white = 2131231311;
        public static int ic_share = 2131231374;
        public static int ic_undo = 2131231397;
        public static int ic_warning = 2131231403;
        public static int ob_bg_folder = 2131231496;
        public static int ob_bottombar = 2131231497;
        public static int ob_btn_bg_round = 2131231498;
        public static int ob_ic_edit = 2131231499;
        public static int ob_ic_folder = 2131231500;
        public static int search_bar_bg = 2131231539;
        public static int uncheck_ob = 2131231703;
    }
}
