/*
 * Stand-in for the merchant server's HTTP API: one POST per trade code at <base>/<code>.dom, the
 * parameters form-encoded (multipart with files for uploads), the answer a JSON object whose
 * RETURNCODE is MCA00000 on success. Each area of the API registers its codes here.
 */
package com.cybelor.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MerchantServer {
    public static final String SUCCESS = "MCA00000";

    /** One trade code's answer: reads the request, returns the reply's fields. */
    public interface Code {
        Map<String, Object> answer(Request request) throws Refusal;
    }

    public static class Request {
        public final Map<String, String> params;
        public final Map<String, byte[]> files;

        Request(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** A refusal that the server answers with its own code and message. */
    public static class Refusal extends Exception {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
    private final Gson gson = new Gson();
    /** How many trade codes it has answered, so a run can tell when the app's requests have settled. */
    public final AtomicInteger answered = new AtomicInteger();

    MerchantServer(Store store) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        new Accounts(store).register(this);
        new QrPay(store).register(this);
        new Goods(store).register(this);
        new Merchants(store).register(this);
        new Trades(store).register(this);
        new Withdrawals(store).register(this);
        new Home(store).register(this);
        new Sales(store).register(this);
        new QuickPay(store).register(this);
        new Firmware(store).register(this);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mca/OPOSMCA1/";
    }

    public void register(String code, Code answer) {
        codes.put(code, answer);
    }

    /** Serves a file by GET at the returned URL (an update package, a firmware image, a picture). */
    public String offer(String name, byte[] content) {
        downloads.put("/files/" + name, content);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file = downloads.get(path);
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        String code = name.endsWith(".dom") ? name.substring(0, name.length() - 4) : name;
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, Object> reply;
        Code answer = codes.get(code);
        try {
            if (answer == null) {
                throw new Refusal("MCA00008", "no such service: " + code);
            }
            reply = answer.answer(new Request(params, files));
            reply.put("RETURNCODE", SUCCESS);
            if (!reply.containsKey("RETURNCON")) {
                reply.put("RETURNCON", "success");
            }
        } catch (Refusal refusal) {
            reply = new LinkedHashMap<String, Object>();
            reply.put("RETURNCODE", refusal.code);
            reply.put("RETURNCON", refusal.getMessage());
        }
        send(exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        answered.incrementAndGet();
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
