/*
 * Reads a stored show count and runs a once-per-day reset of preference flags, keyed on the saved
 * day.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.Calendar;

public class ProShowUtils {
    public static int getProShowCount(Context context) {
        return PreferenceHelper.getIntOrZero(context, "proShowCount");
    }

    public static boolean checkAndResetDay(Context context) {
        // Field 5 is Calendar.DAY_OF_MONTH, so a last run on the 5th and a next call on the 5th of
        // a later month count as one day and return false.
        int dayNow = Calendar.getInstance().get(5);
        int day = PreferenceHelper.getIntPref(context, "day");
        if (dayNow != day) {
            PreferenceHelper.putInt2(context, "day", dayNow);
            PreferenceHelper.putString2(context, "savebottonclick", "true");

            String isShowPro = PreferenceHelper.getStringPref(context, "isshowpro");
            if (isShowPro.equals("true")) {
                PreferenceHelper.putString2(context, "isshowpropic", "true");
            }
            return true;
        }
        return false;
    }
}
