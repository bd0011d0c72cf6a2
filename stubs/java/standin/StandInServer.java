/*
 * Stand-in for the app's two servers, which can't be had here: the inbox SDK's web service
 * (POST /webservice/<name>) and the events backend (POST /php/get_events.php). It listens on
 * 127.0.0.1, keeps in memory what it is told, and computes its answers from that and from the
 * data files: inbox.json (each app by its appid: its settings and messages) and events.json.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    /** What the web service keeps of one registered user. */
    public static final class User {
        public final String appId;
        public final Map<String, String> registration;
        public final Set<String> read = new HashSet<>();
        public final Map<String, String> settings = new HashMap<>();
        public final List<String[]> sessions = new ArrayList<>();
        public final List<Map<String, String>> dataPoints = new ArrayList<>();
        public final List<Map<String, String>> replies = new ArrayList<>();

        User(String appId, Map<String, String> registration) {
            this.appId = appId;
            this.registration = registration;
        }
    }

    /** The setting that each of these web services stores, under the parameter of that name. */
    private static final Map<String, String> SETTINGS = Map.of(
            "update_device_id", "device_id",
            "save_android_ad_id", "android_ad_id",
            "save_notification_preference", "notification_preference");

    public final JSONObject apps;
    public volatile JSONArray events;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int nextUserId = 1;

    private StandInServer(int port, File dataDir) throws IOException, JSONException {
        apps = new JSONObject(read(new File(dataDir, "inbox.json")));
        events = new JSONArray(read(new File(dataDir, "events.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port, File dataDir) throws IOException, JSONException {
        StandInServer standIn = new StandInServer(port, dataDir);
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of each request received under that name, oldest first. */
    public List<Map<String, String>> received(String name) {
        return received.getOrDefault(name, Collections.emptyList());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = failure("Only POST is served").toString();
            } else {
                Map<String, String> params = form(read(exchange));
                received.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>())).add(params);
                synchronized (this) {
                    if (path.equals("/php/get_events.php")) {
                        answer = events().toString();
                    } else if (path.startsWith("/webservice/")) {
                        answer = inbox(name, params).toString();
                    } else {
                        status = 404;
                        answer = failure("No such page: " + path).toString();
                    }
                }
            }
        } catch (JSONException e) {
            status = 500;
            answer = "{\"success\":0,\"error_message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("error_message", message);
    }

    private JSONObject events() throws JSONException {
        if (events.length() == 0) {
            return new JSONObject().put("success", 0).put("message", "No events found");
        }
        return success().put("events", events).put("message", events.length() + " events found");
    }

    private JSONObject inbox(String name, Map<String, String> params) throws JSONException {
        if (name.equals("registeruser")) {
            return register(params);
        }
        User user = users.get(String.valueOf(params.get("user_id")));
        if (user == null) {
            return failure("Unknown user: " + params.get("user_id"));
        }
        JSONObject app = apps.getJSONObject(user.appId);
        switch (name) {
            case "get_messages":
                return messages(user, app, params.get("last_message_id"));
            case "markasread":
                user.read.add(params.get("message_id"));
                return success().put("unread_count", unread(user, app));
            case "reply_message":
                String body = params.get("body");
                if (body == null || body.trim().isEmpty()) {
                    return failure("The reply is empty");
                }
                user.replies.add(params);
                return success().put("message", "Your reply was sent to " + app.getString("app_name"));
            case "update_user_sessions":
                for (int i = 0; params.containsKey("session_data[" + i + "][event]"); i++) {
                    String prefix = "session_data[" + i + "]";
                    user.sessions.add(new String[] {params.get(prefix + "[event]"),
                            params.get(prefix + "[time]"), params.get(prefix + "[id]")});
                }
                return success();
            case "data_point_call":
                user.dataPoints.add(params);
                return success();
            case "set_opt_out":
            case "reset_opt_out":
                user.settings.put("opt_out", name.equals("set_opt_out") ? "1" : "0");
                return success();
            default:
                String setting = SETTINGS.get(name);
                if (setting == null) {
                    return failure("Unknown web service: " + name);
                }
                user.settings.put(setting, params.get(setting));
                return success();
        }
    }

    /** A known app gets a new user id, or keeps the one it sends. */
    private JSONObject register(Map<String, String> params) throws JSONException {
        String appId = params.get("appid");
        if (appId == null || !apps.has(appId)) {
            return failure("Unknown app: " + appId);
        }
        String userId = params.get("user_id");
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            while (users.containsKey(userId)) {
                userId = String.valueOf(nextUserId++);
            }
        }
        users.putIfAbsent(userId, new User(appId, params));
        return success().put("user_id", userId);
    }

    /** The app's messages after lastMessageId (all of them when it is unknown). */
    private JSONObject messages(User user, JSONObject app, String lastMessageId) throws JSONException {
        JSONArray all = app.getJSONArray("messages");
        int first = 0;
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(lastMessageId)) {
                first = i + 1;
            }
        }
        JSONArray messages = new JSONArray();
        for (int i = first; i < all.length(); i++) {
            JSONObject message = new JSONObject(all.getJSONObject(i).toString());
            message.put("app_name", app.getString("app_name"));
            message.put("message_id", message.getString("id"));
            messages.put(message);
        }
        return success().put("messages", messages)
                .put("everbadge_api_key", app.getString("everbadge_api_key"))
                .put("app_category_id", app.getString("app_category_id"))
                .put("content_rating", app.getString("content_rating"))
                .put("pricing_plan", app.getString("pricing_plan"))
                .put("unread_count", unread(user, app));
    }

    private static int unread(User user, JSONObject app) throws JSONException {
        JSONArray all = app.getJSONArray("messages");
        int unread = 0;
        for (int i = 0; i < all.length(); i++) {
            if (!user.read.contains(all.getJSONObject(i).getString("id"))) {
                unread++;
            }
        }
        return unread;
    }

    /** Serves on the port given (0 for a free one) from the data files in the folder given. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Stand-in server at " + standIn.url());
    }
}
