package com.eltavan.activewallpaper.pumpkin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int pumpkin=0x7f020001;
        public static final int pumpkin_mask=0x7f020002;
    }
    public static final class id {
        public static final int OK=0x7f060003;
        public static final int adView=0x7f060004;
        public static final int textView1=0x7f060001;
        public static final int textView2=0x7f060000;
        public static final int textView3=0x7f060002;
    }
    public static final class layout {
        public static final int infocredit=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int Info=0x7f050005;
        public static final int InfoDesc=0x7f050006;
        public static final int OK=0x7f050004;
        public static final int app_name=0x7f050001;
        public static final int description=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int photo_credit=0x7f050003;
    }
    public static final class xml {
        public static final int wallpaper=0x7f040000;
    }
}
