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

    /**
     * One request: its path, its query, form and multipart text parameters, its multipart files,
     * its headers and its raw body.
     */
    public static class Request {
        public String path;
        public String method;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public Map<String, java.util.List<String>> headers;
        public byte[] body;
    }

    /** Answers one request with the text of the reply (JSON). */
    public interface Handler {
        String handle(Request request) throws Exception;
    }

    private static StandInServer sRunning;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;

    /** Starts the server once per JVM with every group of endpoints, and points the app at it. */
    public static synchronized StandInServer start() throws IOException {
        if (sRunning == null) {
            StandInServer s = new StandInServer();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.createContext("/", s::serve);
            TopicEndpoints.register(s);
            PluginEndpoints.register(s);
            AccountEndpoints.register(s);
            FriendEndpoints.register(s);
            HomeEndpoints.register(s);
            GameEndpoints.register(s);
            SnsEndpoints.register(s);
            ProfileEndpoints.register(s);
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

    /** Serves the image (JPEG) at the path, whatever the query asks. */
    public void image(String path, byte[] jpeg) {
        images.put(path, jpeg);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] image = images.get(exchange.getRequestURI().getPath());
        if (image != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9));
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

    /** Splits a multipart body: parts with a filename go to files, the others to params. */
    private static void parseMultipart(Request request, String boundary) {
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and kept as bytes.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headEnd).contains("filename=")) {
                request.files.put(name, value);
            } else {
                request.params.put(name, new String(value, StandardCharsets.UTF_8));
            }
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
