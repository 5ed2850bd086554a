/*
 * Sends one HTTP request synchronously with HttpURLConnection and turns the JSON reply into an
 * ApiResponse. setGetParams or setPostParams also picks the method, setMultipart switches POST to
 * multipart, and configure must come before execute so the response gets the api code and parser.
 * send encodes and reads the reply, error body included, and execute maps any failure to
 * NETWORK_ERROR.
 */
package com.elmetia.http;

import com.elmetia.cache.ApiResponse;
import com.elmetia.cache.ResponseCache;
import com.elmetia.callback.ResponseListener;

import org.json.JSONObject;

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

/**
 * One request to the social server: GET with a query, POST with a form, or a multipart POST whose
 * byte[] values (JPEG images) go as file parts. Values go as String.valueOf(value), the same text
 * the signature is made from. The server answers {"code": 0 or an error sub-code, "message",
 * "data": {...}}; execute() turns that into an ApiResponse with the request's configured code.
 */
public class ApiRequest {
    /** Sub-code of an answer that never came (no connection, unreadable reply). */
    public static final int NETWORK_ERROR = 10001;

    private final String url;
    /**
     * Insertion order is kept, so parameters go out in the order they were added.
     */
    private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
    private boolean post;
    private boolean multipart;
    private int apiCode;
    private ResponseCache parser;
    private ResponseListener listener;

    public ApiRequest(String url) {
        this.url = url;
    }

    public void setGetParams(LinkedHashMap<String, Object> params) {
        // The map is kept by reference, not copied, so later addParam calls write into the
        // caller's map.
        this.params = params;
        this.post = false;
    }

    public void setPostParams(LinkedHashMap<String, Object> params) {
        this.params = params;
        this.post = true;
    }

    public void setMultipart(boolean multipart) {
        this.multipart = multipart;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    public void configure(int apiCode, ResponseCache parser, ResponseListener listener) {
        this.apiCode = apiCode;
        this.parser = parser;
        this.listener = listener;
    }

    public ResponseListener getListener() {
        return listener;
    }

    /** Makes the round trip on the calling thread. */
    public ApiResponse execute() {
        ApiResponse response;
        try {
            byte[] body = send();
            JSONObject reply = new JSONObject(new String(body, StandardCharsets.UTF_8));
            // A reply without a code counts as a network error. Example: {"code":0} is a success,
            // while {"code":11102} fails with sub-code 11102.
            int code = reply.optInt("code", NETWORK_ERROR);
            response = new ApiResponse(apiCode, code == 0, code);
            response.setTag(reply.optString("message", null));
            JSONObject data = reply.optJSONObject("data");
            // An empty object replaces a missing data field, so parsers always get a JSONObject.
            response.setJson(data != null ? data : new JSONObject());
            response.setData(body);
        } catch (Exception e) {
            // Any exception ends here with NETWORK_ERROR and the exception text as the tag: no
            // connection, a timeout, or a body that is not JSON, such as an HTML error page.
            response = new ApiResponse(apiCode, false, NETWORK_ERROR);
            response.setTag(String.valueOf(e.getMessage()));
        }
        // Set on both paths, so a failed response also carries the parser.
        response.setParser(parser);
        return response;
    }

    private byte[] send() throws IOException {
        // GET puts the encoded parameters in the URL; POST sends them in the body.
        String query = post ? "" : "?" + encode();
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        // The connect timeout is 15 seconds and the read timeout 30 seconds; running past either
        // throws, which execute reports as a network error.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (post) {
            connection.setDoOutput(true);
            // nanoTime makes the boundary differ between requests; the boundary must not occur
            // inside any part's data.
            String boundary = "----ElmeTia" + System.nanoTime();
            byte[] body;
            if (multipart) {
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipartBody(boundary);
            } else {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                body = encode().getBytes(StandardCharsets.UTF_8);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        // Status 400 and above is read from the error stream, so a server error with a JSON body
        // still yields its code and message.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private String encode() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            // Keys and values are URL-encoded as UTF-8; for example, a=1 and b="x y" give
            // a=1&b=x+y.
            text.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
            if (value instanceof byte[]) {
                // A byte[] value becomes a file part named after its key; for example, the key
                // avatar becomes avatar.jpg with Content-Type image/jpeg. Other values go as their
                // String.valueOf text.
                head += "; filename=\"" + entry.getKey() + ".jpg\"\r\nContent-Type: image/jpeg";
            }
            out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // A null stream, which getErrorStream may return when there is no error body, yields an
        // empty array; execute then fails to parse it as JSON.
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
