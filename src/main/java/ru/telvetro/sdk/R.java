package ru.telvetro.sdk;

public final class R {
    private R() {}

    public static final class color {
        public static final int background_dark = 0x7f06001f;
        public static final int background_light = 0x7f060022;
        public static final int primary_dark = 0x7f060086;
        public static final int primary_light = 0x7f060089;

        private color() {}
    }

    public static final class id {
        public static final int ad_text = 0x7f090038;
        public static final int banner_image = 0x7f090052;
        public static final int close = 0x7f09006f;
        public static final int duration_timer = 0x7f0900a7;
        public static final int plate = 0x7f09011f;
        public static final int text = 0x7f090167;

        private id() {}
    }

    public static final class integer {
        public static final int plate_lines_number = 0x7f0a000d;

        private integer() {}
    }

    public static final class layout {
        public static final int activity_interstitial = 0x7f0b001a;

        private layout() {}
    }

    public static final class string {
        public static final int advertising = 0x7f0e0021;
        public static final int app_name = 0x7f0e0025;
        public static final int seconds0 = 0x7f0e009e;
        public static final int seconds1 = 0x7f0e009f;
        public static final int seconds2 = 0x7f0e00a0;
        public static final int skip_ad = 0x7f0e00b4;
        public static final int skip_timer = 0x7f0e00b5;

        private string() {}
    }

    public static final class style {
        public static final int AppThemeDark = 0x7f0f000d;
        public static final int AppThemeLight = 0x7f0f000e;

        private style() {}
    }
}
