package com.telsara.demo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int paired_devices=0x7f050003;
        public static final int title_left_text=0x7f050000;
        public static final int title_new_devices=0x7f050005;
        public static final int button_scan=0x7f050006;
        public static final int in=0x7f050007;
        public static final int new_devices=0x7f050004;
        public static final int title_right_text=0x7f050001;
        public static final int title_paired_devices=0x7f050002;
        public static final int button_clear=0x7f050008;
        public static final int button_device=0x7f050009;
    }
    public static final class layout {
        public static final int custom_title=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int main=0x7f030003;
        public static final int message=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int button_clear=0x7f040001;
        public static final int device=0x7f040002;
        public static final int not_connected=0x7f040003;
        public static final int bt_not_enabled_leaving=0x7f040004;
        public static final int title_invalid=0x7f040005;
        public static final int title_listen=0x7f040006;
        public static final int title_connecting=0x7f040007;
        public static final int title_connected=0x7f040008;
        public static final int title_disconnected=0x7f040009;
        public static final int scanning=0x7f04000a;
        public static final int select_device=0x7f04000b;
        public static final int none_paired=0x7f04000c;
        public static final int none_found=0x7f04000d;
        public static final int title_paired_devices=0x7f04000e;
        public static final int title_other_devices=0x7f04000f;
        public static final int button_scan=0x7f040010;
    }
}
