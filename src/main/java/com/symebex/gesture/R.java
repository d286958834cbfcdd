package com.symebex.gesture;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=2131361859;
        public static final int activity_vertical_margin=2131361860;
        public static final int btn_ts_max_dp=2131361861;
        public static final int btn_ts_min_dp=2131361862;
        public static final int item_ts_max_dp=2131361868;
        public static final int item_ts_min_dp=2131361869;
        public static final int update_ts=2131361884;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837574;
        public static final int sel_up=2130837590;
        public static final int star=2130837591;
        public static final int tab_selector_underlined=2130837592;
        public static final int unsel_dw=2130837593;
        public static final int unsel_up=2130837594;
    }
    public static final class id {
        public static final int fragment_container=2131427464;
        public static final int seek=2131427426;
        public static final int spinner=2131427427;
        public static final int tv=2131427408;
    }
    public static final class layout {
        public static final int activity_main=2130968602;
        public static final int dialog_rating=2130968609;
        public static final int dialog_seekbar=2130968610;
        public static final int dialog_spinner=2130968611;
        public static final int swipe_screen=2130968633;
    }
    public static final class string {
        public static final int app_name=2131558419;
    }
    public static final class style {
        public static final int AppBaseTheme=2131624236;
        public static final int actionBarStyle=2131624230;
        public static final int actionBarTabStyle_underlined=2131624231;
        public static final int actionBarTabTextStyle=2131624232;
        public static final int actionBar_underlined=2131624233;
        public static final int dialog=2131624235;
    }
    public static final class color {
        public static final int ab_text_color=2131296256;
        public static final int actionBarTabText=2131296263;
        public static final int actionBarTabTextPrimary=2131296264;
        public static final int actionbar_tab_bg=2131296265;
        public static final int fragment_bg=2131296292;
        public static final int tab_highlight=2131296347;
        public static final int tab_selected=2131296348;
        public static final int tab_unselected=2131296349;
        public static final int transparent=2131296352;
    }
    public static final class array {
        public static final int spinner_entries=2131165185;
    }
}
