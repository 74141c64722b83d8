package com.ralrilix.app;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int bottomNav = 2131230807;
        public static int cardIcon = 2131230811;
        public static int cardTitle = 2131230812;
        public static int dashboardGrid = 2131230842;
        public static int dashboardScroll = 2131230843;
        public static int errorView = 2131230881;
        public static int loadingOverlay = 2131230940;
        public static int nav_events = 2131231000;
        public static int nav_gallery = 2131231001;
        public static int nav_home = 2131231002;
        public static int nav_members = 2131231003;
        public static int nav_message = 2131231004;
        public static int retryButton = 2131231059;
        public static int swipeRefresh = 2131231123;
        public static int toolbar = 2131231159;
        public static int webView = 2131231186;
    }

    public static final class drawable {
        private drawable() {}

        public static int circle_brand_soft = 2131165313;
        public static int ic_about = 2131165321;
        public static int ic_back = 2131165323;
        public static int ic_blog = 2131165324;
        public static int ic_board = 2131165325;
        public static int ic_committee = 2131165334;
        public static int ic_contact = 2131165335;
        public static int ic_forward = 2131165336;
        public static int ic_fund = 2131165337;
        public static int ic_home = 2131165338;
        public static int ic_launcher_fg = 2131165340;
        public static int ic_login = 2131165341;
        public static int ic_logout = 2131165342;
        public static int ic_profile = 2131165350;
        public static int ic_refresh = 2131165351;
        public static int ic_share = 2131165353;
        public static int ic_tab_events = 2131165354;
        public static int ic_tab_gallery = 2131165355;
        public static int ic_tab_home = 2131165356;
        public static int ic_tab_members = 2131165357;
        public static int ic_tab_message = 2131165358;
        public static int ic_tab_more = 2131165359;
        public static int logo_appbar = 2131165362;
        public static int logo_crest = 2131165363;
        public static int sheet_row_bg = 2131165436;
        public static int splash_logo = 2131165437;
    }

    public static final class color {
        private color() {}

        public static int bottom_bar = 2131034145;
        public static int bottom_nav_colors = 2131034146;
        public static int brand = 2131034147;
        public static int brand_dark = 2131034148;
        public static int brand_soft = 2131034149;
        public static int card_bg = 2131034160;
        public static int card_stroke = 2131034161;
        public static int dashboard_bg = 2131034166;
        public static int text_primary = 2131034897;
        public static int text_secondary = 2131034898;
        public static int white = 2131034901;
        public static int nav_icon = 2131034870;
        public static int nav_unselected = 2131034871;
        public static int page_background = 2131034874;
        public static int sheet_handle = 2131034889;
        public static int splash_background = 2131034890;
        public static int ic_launcher_background = 2131034215;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;
        public static int app_title = 2131755037;
        public static int dash_subtitle = 2131755056;
        public static int dash_title = 2131755057;
        public static int download_failed = 2131755058;
        public static int download_started = 2131755059;
        public static int downloading = 2131755060;
        public static int error_title = 2131755064;
        public static int error_message = 2131755063;
        public static int retry = 2131755181;
        public static int nav_back = 2131755171;
        public static int nav_forward = 2131755172;
        public static int nav_home = 2131755173;
        public static int nav_refresh = 2131755174;
        public static int nav_share = 2131755175;
        public static int sec_about = 2131755186;
        public static int sec_blog = 2131755187;
        public static int sec_board = 2131755188;
        public static int sec_committee = 2131755189;
        public static int sec_contact = 2131755190;
        public static int sec_events = 2131755191;
        public static int sec_fund = 2131755192;
        public static int sec_logout = 2131755193;
        public static int sec_messages = 2131755194;
        public static int sec_profile = 2131755195;
        public static int share_via = 2131755196;
        public static int tab_home = 2131755206;
        public static int tab_gallery = 2131755205;
        public static int tab_events = 2131755204;
        public static int tab_message = 2131755208;
        public static int tab_members = 2131755207;
        public static int shortcut_home_short = 2131755198;
        public static int shortcut_home_long = 2131755197;
        public static int shortcut_refresh_short = 2131755200;
        public static int shortcut_refresh_long = 2131755199;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class xml {
        private xml() {}

        public static int shortcuts = 2131951616;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int item_dashboard_card = 2131427375;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav = 2131558400;
    }

    public static final class style {
        private style() {}

        public static int SheetRow = 2131820954;
        public static int Theme_Ralrilix = 2131821103;
        public static int Theme_Ralrilix_Splash = 2131821104;
    }
}
