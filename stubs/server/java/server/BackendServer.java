// The project's stand-in for the app's backend (https://api.driver.example/v4/...): a small HTTP
// server on 127.0.0.1 built on the JDK's com.sun.net.httpserver and fastjson. It serves the 70
// paths the app's RequestCenter calls from
// in-memory state loaded from seed.json (see State) and changes that state as the app calls it.
// Steps that belong to the shipper or an admin are the Java methods below and /admin/... calls;
// a payment is settled only by notifyPaid, which the tests alone call, never over HTTP.
// Tests may also make a path answer with a given code and no data (answerWith), until reset.
//
// Envelope for every /v4 and /admin reply: {"code":200,"msg":"","data":...} on success,
// {"code":401,"msg":"登录已失效，请重新登录","data":null} for a missing/unknown token on an
// authenticated call, {"code":500,"msg":"<text>","data":null} for business errors.
// Token: request header "token" (or "Authorization: Bearer <token>").
// Links to stored files are "/files/<name>" in the state and go out as "http://<Host>/files/<name>".
// Run alone: java -cp <classes>:<fastjson jar> server.BackendServer [port, default 8080]
// Setting read: system property backend.seed = path of the seed file (default stubs/server/seed.json).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One endpoint: computes `data` from the request and the state. */
    interface Api {
        Object call(Req r);
    }

    private static final class Route {
        final boolean auth;
        final Api api;

        Route(boolean auth, Api api) {
            this.auth = auth;
            this.api = api;
        }
    }

    final State state;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, int[]> answers = new HashMap<>();

    private BackendServer(int port) throws IOException {
        state = new State(State.readSeed());
        new UserApi(state).register(this);
        new MoneyApi(state).register(this);
        new StationApi(state).register(this);
        new OrderApi(state).register(this);
        registerAdmin();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
    }

    // ---- shipper/admin steps for tests (the /admin calls but notifyPaid) ----

    /** Back to the seed data (tokens, SMS codes and pay orders cleared). */
    public void reset() {
        synchronized (state) {
            state.reset();
            answers.clear();
        }
    }

    /** After okCalls more calls answered as usual, path answers with code and no data (tests only). */
    public void answerWith(String path, int code, int okCalls) {
        synchronized (state) {
            answers.put(path, new int[]{code, okCalls});
        }
    }

    /** The consignor accepts the application on orderCode (mobile may be null if only one applied). */
    public void acceptApplication(String orderCode, String mobile) {
        synchronized (state) {
            state.accept(orderCode, mobile);
        }
    }

    /** The consignor confirms arrival: applyStatus 6 -> 7. */
    public void confirmArrival(String orderCode, String mobile) {
        synchronized (state) {
            state.confirm(orderCode, mobile);
        }
    }

    /** Certification review of a driver in auditStatus 1: approve -> 2, else -1. */
    public void audit(String mobile, boolean approve) {
        synchronized (state) {
            state.audit(mobile, approve);
        }
    }

    /** The payment provider's notice that a pay order was paid (tests only). */
    public void notifyPaid(String payOrderId) {
        synchronized (state) {
            state.notifyPaid(payOrderId);
        }
    }

    /** The id of the latest unsettled pay order handed to an SDK, or null. */
    public String lastPayOrderId() {
        synchronized (state) {
            return state.lastPayOrderId;
        }
    }

    /** Sets the version /v4/upgrade/info announces (e.g. "9.9.9" to force the update dialog). */
    public void setUpgradeVersion(String newVersion) {
        synchronized (state) {
            state.upgrade.put("newVersion", newVersion);
        }
    }

    /** The last SMS code sent to a mobile, or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            String[] s = state.sms.get(mobile);
            return s == null ? null : s[0].replace("used:", "");
        }
    }

    /** A copy of the stored driver with this mobile (passwords md5 as sent, regId, referrer), or null. */
    public JSONObject driver(String mobile) {
        synchronized (state) {
            JSONObject d = state.driverByMobile(mobile);
            return d == null ? null : d.clone();
        }
    }

    private void registerAdmin() {
        route("/admin/reset", false, r -> {
            state.reset();
            return true;
        });
        route("/admin/accept", false, r -> {
            state.accept(r.need("orderCode", "orderCode为空"), r.p("mobile"));
            return true;
        });
        route("/admin/confirm", false, r -> {
            state.confirm(r.need("orderCode", "orderCode为空"), r.p("mobile"));
            return true;
        });
        route("/admin/audit", false, r -> {
            state.audit(r.need("mobile", "mobile为空"), !r.p("approve").equals("false"));
            return true;
        });
        route("/admin/upgrade", false, r -> {
            state.upgrade.put("newVersion", r.need("newVersion", "newVersion为空"));
            if (!r.p("updateDesc").isEmpty()) {
                state.upgrade.put("updateDesc", r.p("updateDesc"));
            }
            return state.upgrade;
        });
        route("/admin/sms", false, r -> smsCode(r.p("mobile")));
    }

    // ---- HTTP ----

    void route(String path, boolean auth, Api api) {
        routes.put(path, new Route(auth, api));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                byte[] body;
                synchronized (state) {
                    body = state.files.get(path.substring(7));
                }
                send(ex, body == null ? 404 : 200, contentType(path), body == null ? new byte[0] : body);
                return;
            }
            Req r = new Req(ex);
            String text;
            synchronized (state) {
                text = reply(r);
            }
            send(ex, 200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs the route and builds the envelope (while holding the state lock). */
    private String reply(Req r) {
        JSONObject env = new JSONObject(true);
        Object data = null;
        int code = 200;
        String msg = "";
        try {
            Route rt = routes.get(r.path);
            if (rt == null) {
                throw new ApiError(404, "接口不存在: " + r.path);
            }
            if (rt.auth) {
                r.driver = state.driverByToken(r.token);
                if (r.driver == null) {
                    throw new ApiError(401, "登录已失效，请重新登录");
                }
            }
            data = rt.api.call(r);
            int[] answer = answers.get(r.path);
            if (answer != null && answer[1]-- <= 0) {
                code = answer[0];
                msg = code == 200 ? "" : "服务器错误";
                data = null;
            }
        } catch (ApiError e) {
            code = e.code;
            msg = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            msg = "服务器错误";
        }
        env.put("code", code);
        env.put("msg", msg);
        env.put("data", data);
        String text = JSON.toJSONString(env, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
        return text.replace("\"/files/", "\"" + r.base + "/files/");
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
