/*
 * Holds only compile-time integer constants in four nested classes, with no methods, so nothing
 * here runs. The nested classes a_3 and d share values: each entry of a_3 reappears in one of d's
 * int arrays, and d's index constants give where named entries sit in those arrays. None of the
 * values in b or c appears in d. Every int field is public static final with a literal, so Java
 * copies its value into each class that reads it at compile time, and changing one needs those
 * readers recompiled.
 */
package android.support.a;

public final class a_2 {

    /**
     * Twelve values named after alpha and font settings. Each is also stored in one of d's arrays,
     * so a change here must be copied there to keep the pair equal.
     */
    public static final class a_3 {

        public static final int alpha = 2130772368;
        public static final int font = 2130772419;
        /**
         * Fields are listed by name, not by value. The six fontProvider entries run from
         * 2130772412 to 2130772417 in the order Authority, Package, Query, Certs, FetchStrategy,
         * FetchTimeout, which is the order the FontFamily array in d stores them.
         */
        public static final int fontProviderAuthority = 2130772412;
        public static final int fontProviderCerts = 2130772415;
        public static final int fontProviderFetchStrategy = 2130772416;
        public static final int fontProviderFetchTimeout = 2130772417;
        public static final int fontProviderPackage = 2130772413;
        public static final int fontProviderQuery = 2130772414;
        /**
         * fontStyle, font, fontWeight, fontVariationSettings and ttcIndex take 2130772418 through
         * 2130772422 in that order, matching slots 5 to 9 of the FontFamilyFont array in d.
         */
        public static final int fontStyle = 2130772418;
        public static final int fontVariationSettings = 2130772421;
        public static final int fontWeight = 2130772420;
        public static final int ttcIndex = 2130772422;
    }

    /**
     * Twenty-two values that are not consecutive in listing order. For example,
     * notification_content_margin_start is 2131558436 while the entries around it exceed
     * 2131558600, so no value can be inferred from its neighbour.
     */
    public static final class b {

        public static final int compat_button_inset_horizontal_material = 2131558528;
        public static final int compat_button_inset_vertical_material = 2131558529;
        public static final int compat_button_padding_horizontal_material = 2131558530;
        public static final int compat_button_padding_vertical_material = 2131558531;
        public static final int compat_control_corner_material = 2131558532;
        public static final int compat_notification_large_icon_max_height = 2131558533;
        public static final int compat_notification_large_icon_max_width = 2131558534;
        public static final int notification_action_icon_size = 2131558638;
        public static final int notification_action_text_size = 2131558639;
        public static final int notification_big_circle_margin = 2131558640;
        public static final int notification_content_margin_start = 2131558436;
        public static final int notification_large_icon_height = 2131558641;
        public static final int notification_large_icon_width = 2131558642;
        public static final int notification_main_column_padding_top = 2131558437;
        public static final int notification_media_narrow_margin = 2131558438;
        public static final int notification_right_icon_size = 2131558643;
        public static final int notification_right_side_padding_top = 2131558434;
        public static final int notification_small_icon_background_padding = 2131558644;
        public static final int notification_small_icon_size_as_large = 2131558645;
        public static final int notification_subtext_size = 2131558646;
        public static final int notification_top_pad = 2131558647;
        public static final int notification_top_pad_large_text = 2131558648;
    }

    /**
     * Twenty-eight values, again listed by name rather than by number: line1 is 2131886101 while
     * action_container is 2131886529.
     */
    public static final class c {

        public static final int action_container = 2131886529;
        public static final int action_divider = 2131886537;
        public static final int action_image = 2131886530;
        public static final int action_text = 2131886531;
        public static final int actions = 2131886546;
        public static final int async = 2131886192;
        public static final int blocking = 2131886193;
        public static final int chronometer = 2131886542;
        public static final int forever = 2131886194;
        public static final int icon = 2131886282;
        public static final int icon_group = 2131886547;
        public static final int info = 2131886543;
        public static final int italic = 2131886195;
        public static final int line1 = 2131886101;
        public static final int line3 = 2131886102;
        public static final int normal = 2131886151;
        public static final int notification_background = 2131886544;
        public static final int notification_main_column = 2131886539;
        public static final int notification_main_column_container = 2131886538;
        public static final int right_icon = 2131886545;
        public static final int right_side = 2131886540;
        public static final int tag_transition_group = 2131886114;
        public static final int tag_unhandled_key_event_manager = 2131886115;
        public static final int tag_unhandled_key_listeners = 2131886116;
        public static final int text = 2131886117;
        public static final int text2 = 2131886118;
        public static final int time = 2131886541;
        public static final int title = 2131886122;
    }

    /**
     * Mixes int index constants with int arrays. Each index named Prefix_attribute is a position
     * in the array called Prefix; for example, FontFamily_fontProviderQuery is 2, and
     * FontFamily[2] is 2130772414, equal to a_3.fontProviderQuery.
     */
    public static final class d {

        /**
         * ColorStateListItem_alpha is 2 and points at 2130772368, the value of a_3.alpha. The two
         * android_ indexes point at entries that have no named constant in this class.
         */
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 6;
        public static final int FontFamilyFont_fontStyle = 5;
        public static final int FontFamilyFont_fontVariationSettings = 8;
        public static final int FontFamilyFont_fontWeight = 7;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        /**
         * GradientColor's indexes are listed alphabetically but numbered by array slot, 0 to 11,
         * so startX is 8 and startColor is 0 despite being adjacent here.
         */
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        /**
         * Every array is in ascending numeric order, and the indexes above depend on each entry's
         * slot. Inserting or removing an entry shifts the later slots, so each index of the same
         * prefix past that point must be renumbered.
         */
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130772368};
        public static final int[] FontFamily = {2130772412, 2130772413, 2130772414, 2130772415, 2130772416, 2130772417};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130772418, 2130772419, 2130772420, 2130772421, 2130772422};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
    }
}
