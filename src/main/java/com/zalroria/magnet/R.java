package com.zalroria.magnet;

public final class R {
    private R() {
    }

    public static final class array {
        public static int button_location_array = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int colorPrimary = 2131099693;
        public static int colorSeperator = 2131099694;
        public static int ic_launcher_background = 2131099749;
        public static int purple_200 = 2131100385;
        public static int purple_500 = 2131100386;
        public static int purple_700 = 2131100387;
        public static int teal_200 = 2131100400;
        public static int teal_700 = 2131100401;

        private color() {
        }
    }

    public static final class dimen {
        public static int fab_margin = 2131165341;
        public static int margin_item = 2131165738;
        public static int margin_low = 2131165739;
        public static int margin_medium = 2131165740;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int baseline_notifications = 2131230841;
        public static int ic_baseline_bluetooth = 2131230870;
        public static int ic_baseline_bluetooth_connected_12 = 2131230871;
        public static int ic_baseline_bluetooth_disabled_12 = 2131230872;
        public static int ic_baseline_broken_image_24 = 2131230873;
        public static int ic_baseline_campaign = 2131230874;
        public static int ic_baseline_delete = 2131230875;
        public static int ic_baseline_email_24 = 2131230876;
        public static int ic_baseline_refresh = 2131230877;
        public static int ic_baseline_rss_feed = 2131230878;
        public static int ic_baseline_settings = 2131230879;
        public static int ic_baseline_tinhte = 2131230881;
        public static int ic_launcher_foreground = 2131230893;
        public static int ic_qr_scn = 2131230905;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 2131296261;
        public static int SecondFragment = 2131296269;
        public static int action_FirstFragment_to_SecondFragment = 2131296309;
        public static int action_SecondFragment_to_FirstFragment = 2131296310;
        public static int action_btproxy = 2131296318;
        public static int action_cat_1 = 2131296319;
        public static int action_cat_2 = 2131296320;
        public static int action_cat_3 = 2131296321;
        public static int action_cat_4 = 2131296322;
        public static int action_cat_5 = 2131296323;
        public static int action_cat_8 = 2131296324;
        public static int action_cat_9 = 2131296325;
        public static int action_cat_all = 2131296326;
        public static int action_cat_reel = 2131296327;
        public static int action_cat_saved = 2131296328;
        public static int action_cat_spam = 2131296329;
        public static int action_filters = 2131296333;
        public static int action_notification_settings = 2131296340;
        public static int action_reload = 2131296341;
        public static int action_settings = 2131296342;
        public static int app_bar = 2131296357;
        public static int autoCompleteBTAddress = 2131296363;
        public static int bottom_app_bar = 2131296373;
        public static int buttonLogin = 2131296386;
        public static int buttonLogout = 2131296387;
        public static int buttonSave = 2131296389;
        public static int card_view = 2131296393;
        public static int editTextPassword = 2131296467;
        public static int editTextUsername = 2131296468;
        public static int fab_delete = 2131296479;
        public static int footerView = 2131296493;
        public static int iconView = 2131296534;
        public static int imageView = 2131296541;
        public static int layout_main = 2131296555;
        public static int nav_graph = 2131296630;
        public static int progress_bar = 2131296689;
        public static int recyclerView = 2131296696;
        public static int spinner_button_location = 2131296752;
        public static int statusBar = 2131296769;
        public static int statusBarBTState = 2131296770;
        public static int statusBarBat = 2131296771;
        public static int switchForceDarkMode = 2131296779;
        public static int switchFullscreen = 2131296780;
        public static int switchUseBTProxy = 2131296781;
        public static int switch_call = 2131296783;
        public static int switch_chotot = 2131296784;
        public static int switch_facebook = 2131296785;
        public static int switch_important = 2131296786;
        public static int switch_martkets = 2131296787;
        public static int switch_news = 2131296788;
        public static int switch_others = 2131296789;
        public static int switch_pictures = 2131296790;
        public static int switch_proxy_email = 2131296791;
        public static int switch_twitter = 2131296792;
        public static int textInputLayout = 2131296812;
        public static int textView = 2131296817;
        public static int textView1 = 2131296818;
        public static int textviewItemCount = 2131296835;
        public static int titleView = 2131296839;
        public static int toolbar = 2131296842;
        public static int toolbar_title = 2131296843;
        public static int web_view = 2131296871;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_setting = 2131492894;
        public static int activity_webview = 2131492895;
        public static int dialog_notification_settings = 2131492914;
        public static int item_view = 2131492951;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131623938;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static int action_settings = 2131886107;
        public static int an_error_when_running = 2131886108;
        public static int app_name = 2131886110;
        public static int first_fragment_label = 2131886152;
        public static int hello_first_fragment = 2131886156;
        public static int hello_second_fragment = 2131886157;
        public static int msg_acra_dialog = 2131886267;
        public static int next = 2131886334;
        public static int previous = 2131886344;
        public static int second_fragment_label = 2131886351;

        private string() {
        }
    }

    public static final class style {
        public static int Theme = 2131952183;
        public static int arca_dialog = 2131952777;

        private style() {
        }
    }
}
