package dot.uet.edu.dotcontrol.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The app's settings, read from the default SharedPreferences. Each getter has a default that
 * works when nothing has been stored.
 */
public class AppSettings {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getDefaultX(Context context) {
        return preferences(context).getInt("default_x", 0);
    }

    public static int getDefaultY(Context context) {
        return preferences(context).getInt("default_y", 0);
    }

    public static int getLastX(Context context) {
        return preferences(context).getInt("last_x", 0);
    }

    public static int getLastY(Context context) {
        return preferences(context).getInt("last_y", 0);
    }

    public static int getTrashY(Context context) {
        return preferences(context).getInt("trash_y", 0);
    }

    public static int getOffsetOuter(Context context) {
        return preferences(context).getInt("offset_outer", 85);
    }

    public static int getOffsetInner(Context context) {
        return preferences(context).getInt("offset_inner", 70);
    }

    public static String getLastPackage(Context context) {
        return preferences(context).getString("last_package", "");
    }

    /** Milliseconds the button vibrates on a press; 0 turns it off. */
    public static int getVibrationDuration(Context context) {
        return preferences(context).getInt("vibration_duration", 20);
    }

    /** Volume of the button's click sound, 0 to 100. */
    public static int getEventVolume(Context context) {
        return preferences(context).getInt("event_volume", 50);
    }

    public static boolean useSystemErrorWindow(Context context) {
        return preferences(context).getBoolean("use_system_error_window", false);
    }

    public static boolean useSystemAlertWindow(Context context) {
        return preferences(context).getBoolean("use_system_alert_window", true);
    }

    /** The menu's background, a "#RRGGBB" string. */
    public static String getMenuColor(Context context) {
        return preferences(context).getString("menu_color", "#303f9f");
    }

    /** "is_center", "is_right" or "is_left". */
    public static String getMenuPosition(Context context) {
        return preferences(context).getString("menu_position", "is_center");
    }

    public static float getMenuHeightRatio(Context context) {
        return preferences(context).getFloat("menu_height_ratio", 0.5f);
    }

    public static boolean isProximityEnabled(Context context) {
        return preferences(context).getBoolean("proximity_enabled", false);
    }

    /** n of the drawable ic_smart_touch_n that the button shows. */
    public static String getIconStyle(Context context) {
        return preferences(context).getString("icon_style", "9");
    }

    public static void setIconStyle(Context context, String iconStyle) {
        preferences(context).edit().putString("icon_style", iconStyle).apply();
    }

    /** 0 to 112; each step lowers the button's alpha by 2. */
    public static int getTransparency(Context context) {
        return preferences(context).getInt("transparency", 0);
    }

    /** Colour of the dialogs' labels, on their #fbf5f7 background. */
    public static int getTextColor(Context context) {
        return preferences(context).getInt("text_color", Color.parseColor("#212121"));
    }
}
