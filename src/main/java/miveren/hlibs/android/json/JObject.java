package miveren.hlibs.android.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject parsed from its text.
 */
public class JObject extends JSONObject {

  public JObject(String json) throws JSONException {
    super(json);
  }
}
