package tv.pelbevex.adsdk.utils;

import android.content.Context;

/**
 * The last modified time of each copied native library entry, kept in SharedPreferences.
 */
public final class AdConfigs {

    private static final String PREFS_NAME = "adsdk_so_lib";

    public static long getSoLastModifiedTime(Context context, String entry) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(entry, 0);
    }

    public static void setSoLastModifiedTime(Context context, String entry, long time) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(entry, time).apply();
    }
}
