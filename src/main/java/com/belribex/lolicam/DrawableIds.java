/*
 * Holds int drawable resource ids as constants whose values run one apart from 2131231005 to
 * 2131231016 in declaration order.
 */
package com.belribex.lolicam;

public final class DrawableIds {
    public static final int notification_action_background = 2131231005;
    public static final int notification_bg;
    public static final int notification_bg_low;
    public static final int notification_bg_low_normal = 2131231008;
    public static final int notification_bg_low_pressed = 2131231009;
    public static final int notification_bg_normal = 2131231010;
    public static final int notification_bg_normal_pressed = 2131231011;
    public static final int notification_icon_background;
    public static final int notification_template_icon_bg;
    public static final int notification_template_icon_low_bg;
    public static final int notification_tile_bg = 2131231015;
    public static final int notify_panel_notification_icon_bg = 2131231016;

    static {
        // These five are blank finals assigned in this block, so unlike the others they are not
        // constant expressions and cannot be used as switch case labels.
        notification_bg = 2131231006;
        notification_bg_low = 2131231007;
        notification_icon_background = 2131231012;
        notification_template_icon_bg = 2131231013;
        notification_template_icon_low_bg = 2131231014;
    }
}
