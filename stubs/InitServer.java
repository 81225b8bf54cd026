/*
 * Stand-in for the store's init server, which cannot be had here. JDK only.
 * Start: java stubs/InitServer.java [port]   (default 8090, bound to localhost)
 *   POST /init          JSON {"api_token": fresh random hex token, "url": this server's /store, "custom": 0}
 *   GET  /store?token=T a small HTML page when this server issued T, else 403
 *   anything else       404
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InitServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("InitServer on http://localhost:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        SecureRandom random = new SecureRandom();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && "/init".equals(path)) {
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String token = HexFormat.of().formatHex(bytes);
                tokens.add(token);
                String url = "http://localhost:" + port + "/store";
                send(exchange, 200, "application/json",
                        "{\"api_token\":\"" + token + "\",\"url\":\"" + url + "\",\"custom\":0}");
            } else if ("GET".equals(method) && "/store".equals(path)) {
                String query = exchange.getRequestURI().getQuery();
                String token = null;
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("token=")) {
                        token = pair.substring("token=".length());
                    }
                }
                if (token != null && tokens.contains(token)) {
                    send(exchange, 200, "text/html; charset=utf-8",
                            "<html><body><h1>Store</h1><input type=\"file\" accept=\"image/*\"></body></html>");
                } else {
                    send(exchange, 403, "text/plain", "forbidden");
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
