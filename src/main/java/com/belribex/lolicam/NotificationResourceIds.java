/*
 * Six compile-time int constants with consecutive values 2131492987 through 2131492992, in
 * matching name and value order; callers inline them, so edits need callers recompiled.
 */
package com.belribex.lolicam;

public final class NotificationResourceIds {
    public static final int notification_action = 2131492987;
    public static final int notification_action_tombstone = 2131492988;
    public static final int notification_template_custom_big = 2131492989;

    public static final int notification_template_icon_group = 2131492990;

    public static final int notification_template_part_chronometer = 2131492991;

    public static final int notification_template_part_time = 2131492992;
}
