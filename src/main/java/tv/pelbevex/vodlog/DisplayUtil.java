package tv.pelbevex.vodlog;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Screen size, the scaling of ad layout values given for a 1920x1080 screen, and the extend text.
 */
public class DisplayUtil {
    private static final float BASE_WIDTH = 1920f;
    private static final float BASE_HEIGHT = 1080f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int scaleX(Context context, int x) {
        return (int) (x * getScreenWidth(context) / BASE_WIDTH + 0.5f);
    }

    public static int scaleY(Context context, int y) {
        return (int) (y * getScreenHeight(context) / BASE_HEIGHT + 0.5f);
    }

    public static int scaleWidth(Context context, int width) {
        return scaleX(context, width);
    }

    public static int scaleHeight(Context context, int height) {
        return scaleY(context, height);
    }

    /**
     * The extend text is a JSON object of strings; any other text (including "" and "null") gives
     * null.
     */
    public static Map<String, String> parseExtendInfo(String extend) {
        try {
            JSONObject json = new JSONObject(extend);
            Map<String, String> map = new HashMap<String, String>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
