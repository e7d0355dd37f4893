/*
 * Stub server: a small working replacement of the backends the app talks to, run in-process on
 * 127.0.0.1 by the tests and the start. It listens on 443 (https, with the key that
 * tools/stub-cert.sh makes; TlsFront) and 80 (http); the hosts file of the test JVM points every
 * name the app calls here. Replies come from the seed data in stubs/server/data and from what
 * clients send.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** One request as the server saw it. */
    public static final class Call {
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Call(String host, String path, Map<String, String> params) {
            this.host = host;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return host + path + " " + params;
        }
    }

    /** What a handler answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A file of a multipart request. */
    public static final class Part {
        public final String filename;
        public final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The request being answered. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params;
        /** The files of a multipart request, by field name. */
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final Map<String, String> cookies;
        /** The raw body and the first value of each header (names lower-cased). */
        public final byte[] body;
        public final Map<String, String> headers;

        Request(String host, String path, Map<String, String> params, Map<String, String> cookies, byte[] body,
                Map<String, String> headers) {
            this.host = host;
            this.path = path;
            this.params = params;
            this.cookies = cookies;
            this.body = body;
            this.headers = headers;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static StubServer instance;

    private final File dataDir;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final AppApi appApi;
    private final EtsApi etsApi;
    private TlsFront https;
    private HttpServer http;

    private StubServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.appApi = new AppApi(new File(dataDir, "app.json"));
        this.etsApi = new EtsApi(new File(dataDir, "ets"), appApi);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            StubServer server = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data")));
            server.listen();
            instance = server;
        }
        return instance;
    }

    private void listen() throws Exception {
        char[] password = "stubstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        https = new TlsFront(ssl, 443, 80, etsApi.sockets());
    }

    public AppApi app() {
        return appApi;
    }

    public EtsApi ets() {
        return etsApi;
    }

    /** The requests received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Forgets the requests received so far. */
    public void clearCalls() {
        calls.clear();
    }

    /** The last request to this path, or null. */
    public Call lastCall(String path) {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
            Request request = new Request(host, path, params, cookies(exchange.getRequestHeaders()), body, headers);
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
            }
            Reply reply = route(request);
            // logged once handled: the module's API adds the envelope's params while routing
            calls.add(new Call(host, path, params));
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    private Reply route(Request request) throws IOException {
        if (request.host.equals("m.learnapp.example")) {
            return appApi.handle(request);
        }
        if (request.host.startsWith("statics.") || request.host.startsWith("media.")) {
            byte[] uploaded = appApi.upload(request.path);
            return uploaded != null ? new Reply(200, "application/octet-stream", uploaded) : file(request.path);
        }
        if (etsApi.serves(request.host)) {
            return etsApi.handle(request);
        }
        return Reply.notFound();
    }

    /** A seed file under data/files, by its URL path. */
    private Reply file(String path) throws IOException {
        File file = new File(new File(dataDir, "files"), path);
        if (path.contains("..") || !file.isFile()) {
            return Reply.notFound();
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> cookies(Headers headers) {
        Map<String, String> result = new LinkedHashMap<>();
        List<String> values = headers.get("Cookie");
        if (values != null) {
            for (String value : values) {
                for (String pair : value.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        result.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return result;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The fields of a multipart body into the request's params, its files into its files. */
    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (file.find()) {
                into.files.put(name.group(1), new Part(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                into.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
