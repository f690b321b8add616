/*
 * Stand-in for the app's own server, which cannot be had here (see README): a small working
 * replacement on the JDK's HTTP server, on 127.0.0.1 at the port that the app's server address
 * setting (request.server) names. Its state is seeded from ../seed.json and changes as the app
 * uses it; ../www holds the HLS streams, the channel logos and the banner, served as they are.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StubServer {
    public static final int PORT = 8480;
    static final File HOME = new File("stubs/server");
    private static HttpServer running;

    final JSONObject accounts, version;
    final JSONArray channels, schedule, shouts = new JSONArray();
    final String banner;
    final Set<String> payments = new HashSet<>();

    StubServer() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8));
        accounts = seed.getJSONObject("accounts");
        channels = seed.getJSONArray("channels");
        schedule = seed.getJSONArray("schedule");
        version = seed.getJSONObject("version");
        banner = seed.optString("banner", "");
    }

    /** Starts a server with the seeded state, in place of one that runs already. */
    public static synchronized StubServer start() throws Exception {
        stop();
        StubServer state = new StubServer();
        running = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        running.createContext("/", exchange -> state.handle(exchange));
        running.start();
        return state;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/api")) {
                File file = new File(HOME, "www" + path).getCanonicalFile();
                if (!file.getPath().startsWith(new File(HOME, "www").getCanonicalPath()) || !file.isFile()) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".ts") ? "video/mp2t" : "image/png";
                    send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            p.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Object reply = answer(p, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    Object answer(Map<String, String> p, String host) throws JSONException {
        String action = p.getOrDefault("action", "");
        JSONObject account = accounts.optJSONObject(p.getOrDefault("email", ""));
        switch (action) {
            case "login": {
                if (account == null) return refused("No account has this email.");
                if (!account.getString("password").equals(p.get("password"))) return refused("Wrong password.");
                account.put("device_id", p.get("device_id"));
                JSONObject user = new JSONObject().put("email", p.get("email")).put("name", account.getString("name"))
                        .put("subscribed_until", account.getString("subscribed_until"));
                return new JSONObject().put("status", "true").put("user", user);
            }
            case "checkDevice": {
                if ("free".equalsIgnoreCase(p.get("accounttype"))) {
                    return new JSONObject().put("Devicestatus", "true").put("substatus", "true");
                }
                if (account == null || !account.optString("device_id").equals(p.get("device_id"))) {
                    return new JSONObject().put("Devicestatus", "false")
                            .put("message", "This account is now signed in on another device. Please sign in again.");
                }
                boolean subscribed = !LocalDate.parse(account.getString("subscribed_until")).isBefore(LocalDate.now());
                return new JSONObject().put("Devicestatus", "true").put("substatus", String.valueOf(subscribed));
            }
            case "loadactivechannel": {
                JSONArray active = new JSONArray();
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject c = channels.getJSONObject(i);
                    if (!c.getBoolean("active")) continue;
                    active.put(new JSONObject().put("channel_name", c.getString("channel_name"))
                            .put("channel_logo", host + "/media/" + c.getString("logo"))
                            .put("channel_streaming_url", host + "/hls/" + c.getString("stream"))
                            .put("channel_short_description", c.getString("channel_short_description"))
                            .put("channel_long_description", c.getString("channel_long_description")));
                }
                return new JSONObject().put("status", String.valueOf(active.length() > 0)).put("channels", active);
            }
            case "getTvschedule":
                return schedule;
            case "get_splash_banner2":
                if (banner.isEmpty()) return new JSONObject().put("status", "false");
                return new JSONObject().put("status", "true").put("link", host + "/media/" + banner);
            case "versioncheckcruise24tv": {
                String sent = p.getOrDefault("version", "0");
                if (compare(version.getString("newest"), sent) <= 0) return new JSONObject().put("status", "false");
                return new JSONObject().put("status", "true").put("message", version.getString("message"))
                        .put("compusory", String.valueOf(compare(sent, version.getString("minimum")) < 0));
            }
            case "shout": {
                JSONObject post = new JSONObject();
                for (String field : new String[]{"firstname", "lastname", "message", "location"}) {
                    if (p.getOrDefault(field, "").trim().isEmpty()) return refused("The " + field + " is missing.");
                    post.put(field, p.get(field));
                }
                shouts.put(post);
                return new JSONObject().put("status", "true");
            }
            case "getWallet":
                if (account == null) return refused("No account has this email.");
                return new JSONObject().put("status", "true").put("wallet", account.getString("wallet"));
            case "transferFund": {
                JSONObject sender = accounts.optJSONObject(p.getOrDefault("useremail", ""));
                BigDecimal amount = positive(p.get("amount"));
                if (account == null) return refused("No account has the email " + p.get("email") + ".");
                if (amount == null) return refused("Enter an amount greater than zero.");
                if (sender == null) return refused("Please sign in again.");
                BigDecimal balance = new BigDecimal(sender.getString("wallet"));
                if (balance.compareTo(amount) < 0) return refused("Insufficient funds: your balance is " + balance.toPlainString() + ".");
                sender.put("wallet", balance.subtract(amount).toPlainString());
                account.put("wallet", new BigDecimal(account.getString("wallet")).add(amount).toPlainString());
                return new JSONObject().put("status", "true").put("wallet", sender.getString("wallet"));
            }
            case "confirm_payment": {
                BigDecimal amount = positive(p.get("amount"));
                String id = p.getOrDefault("id", "");
                if (account == null || amount == null || id.isEmpty()) return refused("Unknown payment.");
                if (!payments.add(id)) return refused("This payment was confirmed before.");
                account.put("wallet", new BigDecimal(account.getString("wallet")).add(amount).toPlainString());
                return new JSONObject().put("status", "true").put("wallet", account.getString("wallet"));
            }
            default:
                return refused("Unknown action " + action + ".");
        }
    }

    /** The posted shout-outs, in order. */
    public JSONArray shouts() {
        return shouts;
    }

    /** An account's stored fields: wallet, device_id, subscribed_until. */
    public JSONObject account(String email) throws JSONException {
        return accounts.getJSONObject(email);
    }

    static JSONObject refused(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    static BigDecimal positive(String amount) {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            return value.signum() > 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Compares dotted version names part by part as numbers: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        if (query == null || query.isEmpty()) return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
