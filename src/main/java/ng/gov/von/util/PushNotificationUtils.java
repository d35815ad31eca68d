package ng.gov.von.util;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationUtils {

    /**
     * True when the text is a JSON object.
     */
    public static boolean isJSONValid(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }
}
