package com.valvirio.android_googleplay.ffl_gp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int logo=0x7f020001;
        public static final int notify_panel_notification_icon_bg=0x7f020002;
        public static final int sqexm=0x7f020003;
    }
    public static final class id {
        public static final int appIcon=0x7f080001;
        public static final int description=0x7f080007;
        public static final int notificationLayout=0x7f080000;
        public static final int progress_bar=0x7f080006;
        public static final int progress_bar_frame=0x7f080005;
        public static final int progress_text=0x7f080002;
        public static final int time_remaining=0x7f080004;
        public static final int title=0x7f080003;
    }
    public static final class layout {
        public static final int status_bar_ongoing_event_progress_bar=0x7f030000;
    }
    public static final class raw {
        public static final int language=0x7f050000;
        public static final int moogle=0x7f050001;
        public static final int person=0x7f050002;
        public static final int r_chocobo=0x7f050003;
    }
    public static final class string {
        public static final int CANCEL=0x7f060000;
        public static final int CHANGE_NAME=0x7f060001;
        public static final int CLOSE_APP=0x7f060002;
        public static final int CLOSE_APP_TITLE=0x7f060003;
        public static final int CONNECTING=0x7f060004;
        public static final int DOWNLOAD_COMPLETE=0x7f060005;
        public static final int DOWNLOAD_DATA=0x7f060006;
        public static final int DOWNLOAD_ERROR=0x7f060007;
        public static final int DOWNLOAD_START=0x7f060008;
        public static final int DOWNLOAD_TITLE=0x7f060009;
        public static final int ERROR=0x7f06000a;
        public static final int NO=0x7f06000b;
        public static final int OK=0x7f06000c;
        public static final int SAVE_ERROR=0x7f06000d;
        public static final int SQMK_DIALOG_BUTTON_CLOSE=0x7f06000e;
        public static final int SQMK_DIALOG_BUTTON_NO=0x7f06000f;
        public static final int SQMK_DIALOG_BUTTON_YES=0x7f060010;
        public static final int SQMK_DIALOG_TITLE=0x7f060011;
        public static final int SQMK_DIALOG_TITLE_ERROR=0x7f060012;
        public static final int SQMK_DIALOG_TITLE_INFO=0x7f060013;
        public static final int SQMK_ERROR_APP_END=0x7f060014;
        public static final int SQMK_ERROR_CONNECTION=0x7f060015;
        public static final int SQMK_ERROR_MAINTENANCE=0x7f060016;
        public static final int SQMK_ERROR_NG=0x7f060017;
        public static final int SQMK_ERROR_PARSE=0x7f060018;
        public static final int YES=0x7f060019;
        public static final int app_name=0x7f06001a;
        public static final int kilobytes_per_second = 0x7f06001b;
        public static final int notification_download_complete = 0x7f06001c;
        public static final int notification_download_failed = 0x7f06001d;
        public static final int state_completed = 0x7f06001e;
        public static final int state_connecting = 0x7f06001f;
        public static final int state_downloading = 0x7f060020;
        public static final int state_failed = 0x7f060021;
        public static final int state_failed_cancelled = 0x7f060022;
        public static final int state_failed_fetching_url = 0x7f060023;
        public static final int state_failed_sdcard_full = 0x7f060024;
        public static final int state_failed_unlicensed = 0x7f060025;
        public static final int state_fetching_url = 0x7f060026;
        public static final int state_idle = 0x7f060027;
        public static final int state_paused_by_request = 0x7f060028;
        public static final int state_paused_network_setup_failure = 0x7f060029;
        public static final int state_paused_network_unavailable = 0x7f06002a;
        public static final int state_paused_roaming = 0x7f06002b;
        public static final int state_paused_sdcard_unavailable = 0x7f06002c;
        public static final int state_paused_wifi_disabled = 0x7f06002d;
        public static final int state_paused_wifi_unavailable = 0x7f06002e;
        public static final int state_unknown = 0x7f06002f;
        public static final int time_remaining = 0x7f060030;
        public static final int time_remaining_notification = 0x7f060031;
    }
    public static final class style {
        public static final int ButtonBackground = 0x7f070003;
        public static final int NotificationText = 0x7f070001;
        public static final int NotificationTextSecondary = 0x7f070000;
        public static final int NotificationTextShadow = 0x7f070004;
        public static final int NotificationTitle = 0x7f070002;
    }
    public static final class xml {
        public static final int sqmk=0x7f040000;
    }
}
