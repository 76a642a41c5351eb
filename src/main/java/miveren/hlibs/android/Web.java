package miveren.hlibs.android;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import miveren.hlibs.java.A;

/**
 * An HTTP request run off the main thread. The callback gets the body of a 2xx answer ("" when
 * empty), on the request's thread; it is not called on any other answer or on a network error.
 */
public class Web {

  private final String url;
  private final Map<String, String> headers = new LinkedHashMap<>();

  public Web(String url) {
    this.url = url;
  }

  public Web addHeader(String key, String value) {
    headers.put(key, value);
    return this;
  }

  public Web addTokenAuth(String token) {
    return addHeader("authorization", "Token " + token);
  }

  /**
   * @param userPassword "user:password"
   */
  public Web addBasicAuth(String userPassword) {
    return addHeader("Authorization", "Basic " + Base64.encodeToString(
        userPassword.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
  }

  public void GET(A<String> callback) {
    request("GET", null, callback);
  }

  /**
   * @param params name/value pairs, sent form-encoded
   */
  public void POST(String[][] params, A<String> callback) {
    StringBuilder form = new StringBuilder();
    try {
      for (String[] param : params) {
        if (form.length() > 0) {
          form.append('&');
        }
        form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
            .append(URLEncoder.encode(param[1], "UTF-8"));
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    request("POST", form.toString().getBytes(StandardCharsets.UTF_8), callback);
  }

  private void request(String method, byte[] body, A<String> callback) {
    new Thread(() -> {
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
          }
        }
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
          return;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) != -1; ) {
            data.write(buffer, 0, n);
          }
        }
        String text = new String(data.toByteArray(), StandardCharsets.UTF_8);
        if (callback != null) {
          callback.a(text);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }).start();
  }
}
