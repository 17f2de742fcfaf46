/*
 * Stand-in for the HiCode server, which can't be had here. Plain Java on the JDK alone; run it from
 * the project folder with `java stubs/HiCodeServer.java [port]` (default 8765, the port of the
 * app's hicode_server setting). It answers from stubs/hicode-data.txt, lines of
 * "code url <link>" or "code file <filename>", the files lying in stubs/files/:
 *   GET /hicode?code=N  {"type":"url","content":...} or {"type":"file","filename":...}
 *   GET /file?code=N    the file's bytes, with Content-Length
 * A code is a number, leading zeros aside; a code it doesn't hold gets 404 and no body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class HiCodeServer {

    private static final Path STUBS = Paths.get("stubs");
    private static final Map<String, String[]> ENTRIES = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(STUBS.resolve("hicode-data.txt"), StandardCharsets.UTF_8)) {
            String[] entry = line.trim().split("\\s+", 3);
            if (entry.length == 3 && !entry[0].startsWith("#")) {
                ENTRIES.put(number(entry[0]), entry);
            }
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/hicode", exchange -> {
            String[] entry = lookup(exchange);
            if (entry == null) {
                return;
            }
            String key = entry[1].equals("url") ? "content" : "filename";
            String json = "{\"type\":\"" + entry[1] + "\",\"" + key + "\":\"" + escape(entry[2]) + "\"}";
            send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/file", exchange -> {
            String[] entry = lookup(exchange);
            if (entry == null) {
                return;
            }
            if (!entry[1].equals("file")) {
                notFound(exchange);
                return;
            }
            send(exchange, "application/octet-stream", Files.readAllBytes(STUBS.resolve("files").resolve(entry[2])));
        });
        server.start();
        System.out.println("HiCode stand-in server on http://127.0.0.1:" + port + "/");
    }

    /** The entry for the request's code, or null once 404 has been sent. */
    private static String[] lookup(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String[] entry = null;
        if (query != null && query.startsWith("code=")) {
            entry = ENTRIES.get(number(URLDecoder.decode(query.substring(5), "UTF-8")));
        }
        if (entry == null) {
            notFound(exchange);
        }
        return entry;
    }

    private static String number(String code) {
        return code.replaceFirst("^0+", "");
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
