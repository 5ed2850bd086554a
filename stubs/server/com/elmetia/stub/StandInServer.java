/*
 * Stand-in for the game's servers (the social server, the channel's login check and order server),
 * which can't be had here: one HTTP server on 127.0.0.1 that keeps in memory what it is sent. Each
 * group of endpoints registers its routes with route(path, handler). start() sets the system
 * property gplan.server to this server's address, which the SDK and the plugin framework read in
 * place of the addresses their code names.
 */
package com.elmetia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public static final String ADDRESS_PROPERTY = "gplan.server";

    /** One request: its path, its query and form parameters, its headers and its raw body. */
    public static class Request {
        public String path;
        public String method;
        public final Map<String, String> params = new HashMap<String, String>();
        public Map<String, java.util.List<String>> headers;
        public byte[] body;
    }

    /** Answers one request with the text of the reply (JSON). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private static StandInServer sRunning;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private HttpServer server;

    /** Starts the server once per JVM with every group of endpoints, and points the app at it. */
    public static synchronized StandInServer start() throws IOException {
        if (sRunning == null) {
            StandInServer s = new StandInServer();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.createContext("/", s::serve);
            PluginEndpoints.register(s);
            s.server.start();
            sRunning = s;
        }
        System.setProperty(ADDRESS_PROPERTY, sRunning.address());
        return sRunning;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Handler handler = routes.get(request.path);
        int status = 200;
        String reply;
        try {
            if (handler == null) {
                status = 404;
                reply = "{\"error\":\"no such endpoint\"}";
            } else {
                reply = handler.handle(request);
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
