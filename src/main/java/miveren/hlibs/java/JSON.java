package miveren.hlibs.java;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads from org.json values without throwing: a missing or mistyped value gives null or "".
 */
public class JSON {

  public static JSONObject getJO_A(JSONArray array, int index) {
    return array == null ? null : array.optJSONObject(index);
  }

  public static String getString(JSONObject object, String key) {
    return object == null ? "" : object.optString(key, "");
  }
}
