/*
 * Stand-in for the servers and the device that the app talks to and that can't be had here: the
 * hotel's discovery and data server, the events server and the room's set-top box. One HTTPS
 * server (self-signed key standin.p12, whose certificate the app's https configurator trusts)
 * answers them all from the hotels and rooms of hotels.json. The host names of the app reach it
 * through the hosts file beside this folder (-Djdk.net.hosts.file).
 *
 * Run on its own: java -cp <test class path> standin.HotelServer [port]; it prints what it keeps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HotelServer {
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONArray hotels;
    /** The form fields of each command the set-top box got. */
    public final List<Map<String, String>> commands = new CopyOnWriteArrayList<>();
    /** Each device status the events server got: its query fields, and its JSON as "status". */
    public final List<JSONObject> statuses = new CopyOnWriteArrayList<>();
    private volatile Consumer<String> log = line -> { };

    private HotelServer(int port) throws Exception {
        try (InputStream data = HotelServer.class.getResourceAsStream("hotels.json")) {
            hotels = new JSONObject(new String(data.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("hotels");
        }
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream key = HotelServer.class.getResourceAsStream("standin.p12")) {
            keys.load(key, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static HotelServer start(int port) throws Exception {
        return new HotelServer(port);
    }

    /** Prints what the stand-in keeps, as it keeps it. */
    public void logTo(Consumer<String> log) {
        this.log = log;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port).logTo(System.out::println);
        System.out.println("Hotel server and set-top box stand-in on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
            String[] parts = path.substring(1).split("/");
            if (path.startsWith("/discovery/step1/")) {
                reply(exchange, 200, rows(discover(unquote(query.get("key")))));
            } else if (path.startsWith("/discovery/step2/") && parts.length == 4) {
                reply(exchange, 200, rows(room(parts[2], parts[3], unquote(query.get("check")))));
            } else if (path.startsWith("/onair/") && path.endsWith("/_design/status/_view/hotel_desc")) {
                JSONObject hotel = hotel(parts[1]);
                if (hotel == null || !authorized(hotel, exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"onair\"");
                    reply(exchange, 401, "{\"error\":\"unauthorized\"}");
                } else {
                    reply(exchange, 200, rows(hotel.getString("name")));
                }
            } else if (path.equals("/status") && "set_status".equals(query.get("action"))) {
                JSONObject status = new JSONObject(query);
                status.put("status", new JSONObject(body(exchange)));
                statuses.add(status);
                log.accept("events server <- " + status);
                reply(exchange, 200, "{\"ok\":true}");
            } else if (path.equals("/cgi-bin/rc.cgi") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> command = fields(body(exchange));
                commands.add(command);
                log.accept("set-top box <- " + command);
                reply(exchange, 200, "OK");
            } else {
                reply(exchange, 404, "{\"error\":\"not_found\"}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"bad_request\"}");
        }
    }

    /** Step 1: where the room of a code is served, or null for an unknown code. */
    private JSONObject discover(String code) throws JSONException {
        for (int h = 0; h < hotels.length(); h++) {
            JSONObject hotel = hotels.getJSONObject(h);
            if (roomOf(hotel, code) != null) {
                return new JSONObject().put("hotelcode", hotel.getString("hotelcode"))
                        .put("server_address", hotel.getString("server_address"))
                        .put("check", hotel.getString("check"));
            }
        }
        return null;
    }

    /** Step 2: the room of a code in a hotel whose check matches, or null. */
    private JSONObject room(String hotelCode, String code, String check) throws JSONException {
        JSONObject hotel = hotel(hotelCode);
        return hotel == null || !hotel.getString("check").equals(check) ? null : roomOf(hotel, code);
    }

    private JSONObject hotel(String hotelCode) throws JSONException {
        return find(hotels, "hotelcode", hotelCode);
    }

    private static JSONObject roomOf(JSONObject hotel, String code) throws JSONException {
        return find(hotel.getJSONArray("rooms"), "code", code);
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The hotel's data takes the datastore credentials of one of its rooms, or none when a room has none. */
    private static boolean authorized(JSONObject hotel, String authorization) throws JSONException {
        JSONArray rooms = hotel.getJSONArray("rooms");
        for (int r = 0; r < rooms.length(); r++) {
            String auth64 = rooms.getJSONObject(r).optString("auth64");
            if (auth64.isEmpty() || ("Basic " + auth64).equals(authorization)) {
                return true;
            }
        }
        return false;
    }

    private static String rows(Object value) throws JSONException {
        JSONArray rows = new JSONArray();
        if (value != null) {
            rows.put(new JSONObject().put("value", value));
        }
        return new JSONObject().put("rows", rows).toString();
    }

    private static String unquote(String text) {
        return text == null ? "" : text.replaceAll("^\"|\"$", "");
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        }
        return fields;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
