// Stand-in for the remote servers this program talks to (tax platform, clouds, other apps' micro-services): one small HTTP server on 127.0.0.1 whose routes its area classes add.
package kd.bos.stub.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.exception.KDBizException;

public final class RemoteServer {

    /** One HTTP request as a handler sees it; header names are lower case. */
    public static final class Request {
        public String method;
        public String path;
        public String query;
        public Map<String, String> headers = new HashMap<>();
        public String body;

        public JSONObject json() {
            return body == null || body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        }

        /** The raw (not decoded) value of a query parameter, the last one when it is given twice; null when it is missing. */
        public String param(String name) {
            String value = null;
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith(name + "=")) {
                    value = kv.substring(name.length() + 1);
                }
            }
            return value;
        }
    }

    /** A reply: status and body (JSON unless contentType says otherwise). */
    public static final class Reply {
        public final int status;
        public final String body;
        public String contentType = "application/json;charset=UTF-8";

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply json(Object o) {
            return new Reply(200, o instanceof String ? (String) o : JSON.toJSONString(o));
        }
    }

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** A micro-service of another app: method name and arguments in, result out (serialised as JSON). */
    public interface Service {
        Object invoke(String method, List<Object> args) throws Exception;
    }

    /** routes by prefix, longest prefix first */
    private static final Map<String, Handler> ROUTES = new ConcurrentSkipListMap<>(
            (a, b) -> b.length() != a.length() ? b.length() - a.length() : a.compareTo(b));
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> REGISTRIES = new ConcurrentHashMap<>();
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static HttpServer server;
    private static int port;

    private RemoteServer() {
    }

    /** Adds a route answering every path that starts with the prefix (the longest prefix wins). */
    public static void route(String prefix, Handler handler) {
        ROUTES.put(prefix, handler);
    }

    /** Adds a micro-service under "cloud/app/service". */
    public static void service(String key, Service service) {
        SERVICES.put(key, service);
    }

    public static synchronized void start(int listenPort) throws IOException {
        if (server != null) {
            return;
        }
        LqptPlatform.register();
        LqptSandboxControl.register();
        CallbackReceiver.register();
        InvoiceCloud.register();
        TaxControlCloud.register();
        EtaxServices.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", listenPort), 0);
        server.createContext("/", RemoteServer::serve);
        server.start();
        port = server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:port of the running server. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** An area's registry file remote/<name>.json from the classpath, read once: the handlers share it and only read it. */
    public static JSONObject registry(String name) {
        return REGISTRIES.computeIfAbsent(name, n -> {
            try (InputStream in = RemoteServer.class.getResourceAsStream("/remote/" + n + ".json")) {
                return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Client side of DispatchServiceHelper for services of other apps: posts the call to /dispatch/cloud/app/service/method. */
    public static Object dispatch(String cloud, String app, String service, String method, Object... args) {
        if (server == null) {
            throw new KDBizException(String.format("service %s/%s/%s is not deployed", cloud, app, service));
        }
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(baseUrl() + "/dispatch/" + cloud + "/" + app + "/" + service + "/" + method))
                    .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(args == null ? new Object[0] : args), StandardCharsets.UTF_8))
                    .header("Content-Type", "application/json").build();
            HttpResponse<String> resp = CLIENT.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (resp.statusCode() != 200) {
                throw new KDBizException(resp.body());
            }
            return JSON.parse(resp.body());
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new KDBizException(e.getMessage());
        }
    }

    private static Reply dispatchRoute(Request req) throws Exception {
        String[] parts = req.path.substring("/dispatch/".length()).split("/");
        Service service = parts.length == 4 ? SERVICES.get(parts[0] + "/" + parts[1] + "/" + parts[2]) : null;
        if (service == null) {
            return new Reply(404, "service " + req.path + " is not deployed");
        }
        List<Object> args = req.body == null || req.body.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(JSON.parseArray(req.body).toArray()));
        Object result = service.invoke(parts[3], args);
        return Reply.json(result == null ? "null" : JSON.toJSONString(result));
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.query = ex.getRequestURI().getRawQuery();
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            req.body = buf.toString(StandardCharsets.UTF_8);
            reply = handle(req);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e.getMessage()));
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Reply handle(Request req) throws Exception {
        if (req.path.startsWith("/dispatch/")) {
            return dispatchRoute(req);
        }
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            if (req.path.startsWith(e.getKey())) {
                return e.getValue().handle(req);
            }
        }
        return new Reply(404, "no route " + req.path);
    }
}
