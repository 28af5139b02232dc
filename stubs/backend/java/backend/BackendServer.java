// Stand-in for the app's Parse backend and its file host: answers the Parse REST query the app
// sends (POST /parse/classes/AppXML) from stubs/backend/data/rows.json and serves the files in
// stubs/backend/data/files/ under /files/<name>.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {
    private static final Path DATA = Paths.get("stubs", "backend", "data");

    private final HttpServer server;
    private final String base;

    private BackendServer(HttpServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/parse/classes/AppXML", backend::query);
        http.createContext("/files/", backend::file);
        http.start();
        return backend;
    }

    /** http://127.0.0.1:<port>, the root every served URL starts with. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.parseInt(args[0]));
        System.out.println("Backend at " + backend.getBaseUrl() + "/parse/");
    }

    /** A find on AppXML: the rows matching every where field, limited, with only the asked keys. */
    private void query(HttpExchange exchange) throws IOException {
        // Any request to this path is taken as a find, and order, skip and count in the body are
        // ignored, unlike Parse, where a POST without "_method":"GET" creates an object.
        Map<?, ?> body = (Map<?, ?>) new Json(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).value();
        // Only plain field equality is matched: a where value such as {"$in":[…]} or {"$gt":…} is
        // compared as a whole value against the row, whereas Parse applies these operators.
        Map<?, ?> where = body.containsKey("where") ? (Map<?, ?>) new Json((String) body.get("where")).value() : Map.of();
        int limit = body.containsKey("limit") ? Integer.parseInt(body.get("limit").toString()) : 100;
        List<String> keys = body.containsKey("keys") ? new ArrayList<>(Arrays.asList(((String) body.get("keys")).split(","))) : null;
        if (keys != null) {
            keys.addAll(List.of("objectId", "createdAt", "updatedAt"));
        }
        List<Object> results = new ArrayList<>();
        for (Object item : (List<?>) new Json(Files.readString(DATA.resolve("rows.json"))).value()) {
            Map<?, ?> row = (Map<?, ?>) item;
            if (results.size() == limit || !row.entrySet().containsAll(where.entrySet())) {
                continue;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            for (Map.Entry<?, ?> field : row.entrySet()) {
                if (keys == null || keys.contains(field.getKey())) {
                    answer.put((String) field.getKey(), withFileUrl(field.getValue()));
                }
            }
            results.add(answer);
        }
        send(exchange, 200, "application/json; charset=utf-8",
                Json.write(Map.of("results", results)).getBytes(StandardCharsets.UTF_8));
    }

    /** A File field is stored as {"__type":"File","name":…}; the answer adds where to fetch it. */
    private Object withFileUrl(Object value) {
        if (value instanceof Map && "File".equals(((Map<?, ?>) value).get("__type"))) {
            Map<Object, Object> file = new LinkedHashMap<>((Map<?, ?>) value);
            file.put("url", base + "/files/" + file.get("name"));
            return file;
        }
        return value;
    }

    /** A data file; {base} inside JSON files becomes this server's root. */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path path = DATA.resolve("files").resolve(name);
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(path)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".json")) {
            send(exchange, 200, "application/json; charset=utf-8",
                    Files.readString(path).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(path));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Just enough JSON: objects, arrays, strings, whole and decimal numbers, true, false, null. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                while (next() != '}') {
                    at--;
                    String key = (String) value();
                    next(); // the colon
                    map.put(key, value());
                    if (next() != ',') {
                        break;
                    }
                }
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                while (next() != ']') {
                    at--;
                    list.add(value());
                    if (next() != ',') {
                        break;
                    }
                }
                return list;
            } else if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (char d; (d = text.charAt(at++)) != '"'; ) {
                    if (d == '\\') {
                        d = text.charAt(at++);
                        int i = "bfnrt".indexOf(d);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        } else if (i >= 0) {
                            d = "\b\f\n\r\t".charAt(i);
                        }
                    }
                    s.append(d);
                }
                return s.toString();
            }
            int start = at - 1;
            while (at < text.length() && "+-.eE0123456789truefalsn".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String word = text.substring(start, at);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
                    : word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
        }

        /** The next character that is not white space. */
        private char next() {
            while (Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return text.charAt(at++);
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder s = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    s.append(s.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return s.append('}').toString();
            } else if (value instanceof List) {
                StringBuilder s = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    s.append(s.length() > 1 ? "," : "").append(write(item));
                }
                return s.append(']').toString();
            } else if (value instanceof String) {
                StringBuilder s = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return s.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
