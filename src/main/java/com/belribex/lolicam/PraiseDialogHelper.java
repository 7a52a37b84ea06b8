/*
 * Decides whether to show PraiseDialog. Nothing happens while the throttle reports throttled or
 * once four showings are stored. Otherwise the dialog opens when no date is stored or the stored
 * yyyyMMdd value is earlier than today, and the stored count rises by one first.
 */
package com.belribex.lolicam;

import android.content.Context;

public class PraiseDialogHelper {
	
	public static ClickThrottle throttle = new ClickThrottle(5000); 

	public static void showPraiseIfNeeded(Context context) {
		if (throttle.isThrottled()) {
			return;
		}
		
		String praise_show_time = PreferenceHelper.getStringPref(context, "praise_show_time");
		int praise_show_count = PreferenceHelper.getIntOrZero(context, "praise_show_count");
		
		if (praise_show_count >= 4) {
			return;
		}
		
		boolean isToday = false;
		if (praise_show_time != null && !praise_show_time.isEmpty()) {
			String today = AppUtils.formatNow("yyyyMMdd");
			// yyyyMMdd strings parse to integers that order the same way as the dates; a
			// non-numeric stored value throws NumberFormatException.
			int time_today = Integer.parseInt(today);
			int time_pre = Integer.parseInt(praise_show_time);
			if (time_pre < time_today) {
				isToday = true;
			}
		} else {
			isToday = true;
		}
		
		if (isToday) {
			praise_show_count++;
			PreferenceHelper.putInt2(context, "praise_show_count", praise_show_count);
			new PraiseDialog(context).show();
		}
	}
}
