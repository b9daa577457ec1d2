package com.baoyz.swipemenulistview;

public final class R {
    private R() {}

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 0x7f0f000a;

        public static final int AppTheme = 0x7f0f000b;

        public static final int TextAppearance_Compat_Notification = 0x7f0f0106;

        public static final int TextAppearance_Compat_Notification_Info = 0x7f0f0107;

        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0f0108;

        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0f0109;

        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0f010a;

        public static final int TextAppearance_Compat_Notification_Media = 0x7f0f010b;

        public static final int TextAppearance_Compat_Notification_Time = 0x7f0f010c;

        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0f010d;

        public static final int TextAppearance_Compat_Notification_Title = 0x7f0f010e;

        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0f010f;

        public static final int Widget_Compat_NotificationActionContainer = 0x7f0f0186;

        public static final int Widget_Compat_NotificationActionText = 0x7f0f0187;

    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0e0025;

        public static final int status_bar_notification_info_overflow = 0x7f0e00b7;

    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0b007f;

        public static final int notification_action_tombstone = 0x7f0b0080;

        public static final int notification_media_action = 0x7f0b0081;

        public static final int notification_media_cancel_action = 0x7f0b0082;

        public static final int notification_template_big_media = 0x7f0b0083;

        public static final int notification_template_big_media_custom = 0x7f0b0084;

        public static final int notification_template_big_media_narrow = 0x7f0b0085;

        public static final int notification_template_big_media_narrow_custom = 0x7f0b0086;

        public static final int notification_template_custom_big = 0x7f0b0087;

        public static final int notification_template_icon_group = 0x7f0b0088;

        public static final int notification_template_lines_media = 0x7f0b0089;

        public static final int notification_template_media = 0x7f0b008a;

        public static final int notification_template_media_custom = 0x7f0b008b;

        public static final int notification_template_part_chronometer = 0x7f0b008c;

        public static final int notification_template_part_time = 0x7f0b008d;

    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 0x7f0a0005;

        public static final int status_bar_notification_info_maxnum = 0x7f0a0010;

    }

    public static final class id {
        private id() {}

        public static final int action0 = 0x7f09001c;

        public static final int action_container = 0x7f090026;

        public static final int action_divider = 0x7f090028;

        public static final int action_image = 0x7f090029;

        public static final int action_text = 0x7f090033;

        public static final int actions = 0x7f090034;

        public static final int async = 0x7f09004d;

        public static final int blocking = 0x7f09005a;

        public static final int cancel_action = 0x7f090061;

        public static final int chronometer = 0x7f09006a;

        public static final int end_padder = 0x7f0900ad;

        public static final int forever = 0x7f0900be;

        public static final int icon = 0x7f0900cb;

        public static final int icon_group = 0x7f0900cf;

        public static final int info = 0x7f0900d3;

        public static final int italic = 0x7f0900d6;

        public static final int line1 = 0x7f0900dd;

        public static final int line3 = 0x7f0900de;

        public static final int media_actions = 0x7f0900ec;

        public static final int normal = 0x7f09010e;

        public static final int notification_background = 0x7f090110;

        public static final int notification_main_column = 0x7f090111;

        public static final int notification_main_column_container = 0x7f090112;

        public static final int right_icon = 0x7f09012c;

        public static final int right_side = 0x7f09012d;

        public static final int status_bar_latest_event_content = 0x7f09015c;

        public static final int tag_transition_group = 0x7f090165;

        public static final int text = 0x7f090167;

        public static final int text2 = 0x7f090168;

        public static final int time = 0x7f090172;

        public static final int title = 0x7f09017d;

    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 0x7f080111;

        public static final int notification_action_background = 0x7f08014e;

        public static final int notification_bg = 0x7f08014f;

        public static final int notification_bg_low = 0x7f080150;

        public static final int notification_bg_low_normal = 0x7f080151;

        public static final int notification_bg_low_pressed = 0x7f080152;

        public static final int notification_bg_normal = 0x7f080153;

        public static final int notification_bg_normal_pressed = 0x7f080154;

        public static final int notification_icon_background = 0x7f080155;

        public static final int notification_template_icon_bg = 0x7f080156;

        public static final int notification_template_icon_low_bg = 0x7f080157;

        public static final int notification_tile_bg = 0x7f080158;

        public static final int notify_panel_notification_icon_bg = 0x7f080159;

    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f07006e;

        public static final int compat_button_inset_vertical_material = 0x7f07006f;

        public static final int compat_button_padding_horizontal_material = 0x7f070070;

        public static final int compat_button_padding_vertical_material = 0x7f070071;

        public static final int compat_control_corner_material = 0x7f070072;

        public static final int notification_action_icon_size = 0x7f0700cc;

        public static final int notification_action_text_size = 0x7f0700cd;

        public static final int notification_big_circle_margin = 0x7f0700ce;

        public static final int notification_content_margin_start = 0x7f0700cf;

        public static final int notification_large_icon_height = 0x7f0700d0;

        public static final int notification_large_icon_width = 0x7f0700d1;

        public static final int notification_main_column_padding_top = 0x7f0700d2;

        public static final int notification_media_narrow_margin = 0x7f0700d3;

        public static final int notification_right_icon_size = 0x7f0700d4;

        public static final int notification_right_side_padding_top = 0x7f0700d5;

        public static final int notification_small_icon_background_padding = 0x7f0700d6;

        public static final int notification_small_icon_size_as_large = 0x7f0700d7;

        public static final int notification_subtext_size = 0x7f0700d8;

        public static final int notification_top_pad = 0x7f0700d9;

        public static final int notification_top_pad_large_text = 0x7f0700da;

    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f060080;

        public static final int notification_icon_bg_color = 0x7f060081;

        public static final int notification_material_background_media_default_color = 0x7f060082;

        public static final int primary_text_default_material_dark = 0x7f06008c;

        public static final int ripple_material_light = 0x7f060096;

        public static final int secondary_text_default_material_dark = 0x7f060097;

        public static final int secondary_text_default_material_light = 0x7f060098;

    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f050000;

    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {
            0x7f0400ae, 0x7f0400af, 0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f0400b3
        };

        public static final int FontFamily_fontProviderAuthority = 0;

        public static final int FontFamily_fontProviderCerts = 1;

        public static final int FontFamily_fontProviderFetchStrategy = 2;

        public static final int FontFamily_fontProviderFetchTimeout = 3;

        public static final int FontFamily_fontProviderPackage = 4;

        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f0400ac, 0x7f0400b4, 0x7f0400b5
        };

        public static final int FontFamilyFont_android_font = 0;

        public static final int FontFamilyFont_android_fontStyle = 2;

        public static final int FontFamilyFont_android_fontWeight = 1;

        public static final int FontFamilyFont_font = 3;

        public static final int FontFamilyFont_fontStyle = 4;

        public static final int FontFamilyFont_fontWeight = 5;

    }

    public static final class attr {
        private attr() {}

        public static final int font = 0x7f0400ac;

        public static final int fontProviderAuthority = 0x7f0400ae;

        public static final int fontProviderCerts = 0x7f0400af;

        public static final int fontProviderFetchStrategy = 0x7f0400b0;

        public static final int fontProviderFetchTimeout = 0x7f0400b1;

        public static final int fontProviderPackage = 0x7f0400b2;

        public static final int fontProviderQuery = 0x7f0400b3;

        public static final int fontStyle = 0x7f0400b4;

        public static final int fontWeight = 0x7f0400b5;

    }
}
