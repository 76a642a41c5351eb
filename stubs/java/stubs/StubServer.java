// Stub server: the small working replacement of the app's servers, run on this machine over TLS.
//   notify.example         notification server (items in memory, seeded from stubs/items.json)
//   login-server.example   plain sign-in stand-in (one user, from stubs/user.json)
//   updates.example        update server (the release in stubs/release.json)
//   notify.app.example     crash-report receiver (POST /save-error, kept in reports)
// The names resolve to 127.0.0.1 through stubs/hosts; the certificate is target/stub.p12 (made by the build).
// It runs in a JVM of its own (stubs/Stubs.kt starts it), since the app puts Conscrypt first among the
// security providers of its JVM. For a run: GET https://notify.app.example/save-error lists the reports,
// and https://notify.app.example/stub-reset seeds the data anew.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
  private static final int CAT_FILTERED = 9;
  private static final List<JSONObject> items = new CopyOnWriteArrayList<>();
  private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
  private static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
  private static final List<String> filters = new CopyOnWriteArrayList<>();
  private static final List<String> reports = new CopyOnWriteArrayList<>();

  /** Serves until its standard input ends (the JVM that started it has gone). */
  public static void main(String[] args) throws Exception {
    reset();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream("target/stub.p12")) {
      keyStore.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    keys.init(keyStore, "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
    tls.init(keys.getKeyManagers(), null, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", StubServer::handle);
    server.start();
    System.out.println("stub server: listening on 127.0.0.1:443");
    while (System.in.read() != -1) {
      // waits for the end of the input
    }
    System.exit(0);
  }

  private static void reset() throws IOException, JSONException {
    items.clear();
    JSONArray seed = new JSONArray(read("stubs/items.json"));
    for (int i = 0; i < seed.length(); i++) {
      items.add(seed.getJSONObject(i));
    }
    sessions.clear();
    configs.clear();
    filters.clear();
    reports.clear();
  }

  private static String read(String file) throws IOException {
    return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    try {
      String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
      String query = exchange.getRequestURI().getRawQuery();
      byte[] body = readBody(exchange);
      switch (host) {
        case "notify.example":
          notifyServer(exchange, params(query), params(new String(body, StandardCharsets.UTF_8)));
          break;
        case "login-server.example":
          login(exchange);
          break;
        case "updates.example":
          send(exchange, 200, read("stubs/release.json"));
          break;
        case "notify.app.example":
          String path = exchange.getRequestURI().getPath();
          if (path.equals("/save-error") && exchange.getRequestMethod().equals("POST")) {
            reports.add(new String(body, StandardCharsets.UTF_8));
            System.out.println("stub server: crash report received");
            send(exchange, 200, "");
          } else if (path.equals("/save-error")) {
            send(exchange, 200, new JSONArray(reports).toString());
          } else if (path.equals("/stub-reset")) {
            reset();
            send(exchange, 200, "");
          } else {
            send(exchange, 404, "");
          }
          break;
        default:
          send(exchange, 404, "");
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(exchange, 500, String.valueOf(e));
    }
  }

  private static void notifyServer(HttpExchange exchange, Map<String, String> query,
      Map<String, String> form) throws IOException, JSONException {
    String path = exchange.getRequestURI().getPath();
    if (path.startsWith("/images/")) {
      sendImage(exchange, path.substring("/images/".length()).replace(".png", ""));
      return;
    }
    String auth = exchange.getRequestHeaders().getFirst("authorization");
    if (auth == null || !auth.startsWith("Token ") || !sessions.contains(auth.substring(6))) {
      send(exchange, 401, "");
      return;
    }
    if (exchange.getRequestMethod().equals("POST")) {
      String command = form.getOrDefault("command", "");
      switch (command) {
        case "get-configs":
          JSONObject config = configs.get(form.getOrDefault("token", ""));
          send(exchange, 200, config == null ? "{}" : config.toString());
          return;
        case "set-notification-configs":
          JSONObject value = new JSONObject(form.get("value"));
          configs.put(value.optString("token"), value);
          break;
        case "disable-notification":
          for (JSONObject each : configs.values()) {
            for (String key : keys(each)) {
              if (!key.equals("token")) {
                each.put(key, false);
              }
            }
          }
          break;
        case "set-filters":
          filters.clear();
          for (String word : form.getOrDefault("value", "").split(";")) {
            if (!word.trim().isEmpty()) {
              filters.add(word.trim().toLowerCase());
            }
          }
          break;
        default:
          send(exchange, 400, "");
          return;
      }
      send(exchange, 200, "{\"result\":\"ok\"}");
      return;
    }
    int folder = Integer.parseInt(query.getOrDefault("folder", "1"));
    String cmd = query.get("cmd");
    if ("delete-all".equals(cmd)) {
      List<String> ids = List.of(query.getOrDefault("ids", "").split(","));
      items.removeIf(item -> inFolder(item, folder) && ids.contains(item.optString("id")));
    } else if ("delete-folder".equals(cmd)) {
      items.removeIf(item -> inFolder(item, folder));
    } else if (cmd == null) {
      List<JSONObject> list = new ArrayList<>();
      for (JSONObject item : items) {
        if (inFolder(item, folder)) {
          list.add(item);
        }
      }
      list.sort((a, b) -> Long.compare(b.optLong("receiverTime"), a.optLong("receiverTime")));
      int range = Integer.parseInt(query.getOrDefault("range", "10"));
      JSONObject answer = new JSONObject();
      answer.put("data", new JSONArray(list.subList(0, Math.min(range, list.size()))));
      answer.put("totals", list.size());
      send(exchange, 200, answer.toString());
      return;
    } else {
      send(exchange, 400, "");
      return;
    }
    send(exchange, 200, "{\"result\":\"ok\"}");
  }

  /** The filtered folder holds the items of any folder whose title or text has a filter word. */
  private static boolean inFolder(JSONObject item, int folder) {
    if (folder != CAT_FILTERED) {
      return item.optInt("folder") == folder;
    }
    String words = (item.optString("title") + " " + item.optString("text")).toLowerCase();
    for (String filter : filters) {
      if (words.contains(filter)) {
        return true;
      }
    }
    return false;
  }

  private static void login(HttpExchange exchange) throws IOException, JSONException {
    JSONObject user = new JSONObject(read("stubs/user.json"));
    String expected = "Basic " + Base64.getEncoder().encodeToString(
        (user.getString("user") + ":" + user.getString("password")).getBytes(StandardCharsets.UTF_8));
    if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      send(exchange, 200, "");
      return;
    }
    String session = UUID.randomUUID().toString();
    sessions.add(session);
    send(exchange, 200, new JSONObject().put("data", session).toString());
  }

  /** A solid image in the colour the name gives (red, green, blue; grey otherwise). */
  private static void sendImage(HttpExchange exchange, String name) throws IOException {
    Color color = name.equals("red") ? Color.RED : name.equals("green") ? Color.GREEN
        : name.equals("blue") ? Color.BLUE : Color.GRAY;
    BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 32; y++) {
        image.setRGB(x, y, color.getRGB());
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    send(exchange, 200, png.toByteArray());
  }

  private static List<String> keys(JSONObject object) {
    List<String> keys = new ArrayList<>();
    object.keys().forEachRemaining(keys::add);
    return keys;
  }

  private static byte[] readBody(HttpExchange exchange) throws IOException {
    InputStream in = exchange.getRequestBody();
    if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
      in = new GZIPInputStream(in);
    }
    return in.readAllBytes();
  }

  private static Map<String, String> params(String text) throws IOException {
    if (text == null || text.isEmpty()) {
      return Collections.emptyMap();
    }
    Map<String, String> params = new LinkedHashMap<>();
    for (String pair : text.split("&")) {
      int at = pair.indexOf('=');
      if (at > 0) {
        params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"),
            URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
      }
    }
    return params;
  }

  private static void send(HttpExchange exchange, int code, String text) throws IOException {
    send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
