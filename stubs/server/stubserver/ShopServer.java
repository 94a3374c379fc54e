/*
 * Stand-in for the shop's backend at APIManage.BASE_URL, which cannot be had here. One small
 * server on port 80 (HTTP) and 443 (HTTPS; the host names of stubs/hosts point at 127.0.0.1)
 * answers every path of api/IMGoldBird.java (over HTTPS only) from an in-memory state loaded from
 * seed.json, the upload service's form upload that the Qiniu SDK posts to, the chat service that
 * the com.hyphenate stand-in signs in to, the web pages the app opens and the placeholder images
 * it hands out. Its TLS key pair is the PKCS12 keystore named by -Dstub.keystore (password
 * "changeit"), which the build makes; clients trust its certificate through -Djavax.net.ssl.trustStore.
 * POST /__reset puts the seed state back; POST /__outage?delay=ms[&status=n] makes each API call
 * wait that long, then lose the connection (n 0), get HTTP status n, or its answer (no n), until the next
 * /__outage or /__reset. Start it with: java stubserver.ShopServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    static final String HOST = "https://shop.example/";
    static final int TLS_PORT = 443;
    /** Constant.LOGIN_DATE_CODE of the app: a missing or unknown login key. */
    static final int LOGIN_DATE_CODE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    ShopState state = ShopState.load();
    final ChatService chat = new ChatService(this);
    private final ShopApi shop = new ShopApi(this);
    private final CommunityApi community = new CommunityApi(this);
    private final UploadService upload = new UploadService(this);
    private HttpServer http;
    private HttpsServer https;
    /** The /__outage setting: delay in ms, and the status (null: answer; 0: connection lost). */
    private volatile long outageDelay;
    private volatile Integer outageStatus;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ShopServer().start(port);
        System.out.println("Stub server on port " + port);
    }

    /** Starts a server on the port unless one already answers there; then puts the seed state back. */
    public static void ensureRunning(int port) throws IOException {
        if (!reset(port)) {
            new ShopServer().start(port);
        }
    }

    static boolean reset(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/__reset").openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(1000);
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::handle);
            server.start();
        }
    }

    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    void resetState() {
        synchronized (this) {
            state = ShopState.load();
        }
        chat.reset();
        outageDelay = 0;
        outageStatus = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/__reset")) {
                resetState();
                req.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/__outage")) {
                outageDelay = req.intParam("delay", 0);
                outageStatus = req.params.containsKey("status") ? req.intParam("status", 0) : null;
                req.send(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/") && !(ex instanceof HttpsExchange)) {
                req.send(403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                Integer status = outageStatus;
                Thread.sleep(outageDelay);
                if (status != null) {
                    if (status > 0) {
                        req.send(status, "text/plain", new byte[0]);
                    } else {
                        // The answer's body never comes: the connection ends in the middle of it.
                        ex.sendResponseHeaders(200, 1024);
                    }
                    return;
                }
                Object answer;
                synchronized (this) {
                    answer = api(path.substring(5), req);
                }
                req.send(200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/chat/")) {
                chat.handle(path.substring(6), req);
            } else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
                upload.handle(req);
            } else if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
                image(path, req);
            } else {
                page(path, req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private Object api(String path, Req req) {
        if (path.equals("user/login") || path.equals("user/resetPwd")) {
            return shop.account(path, req);
        }
        req.user = userOf(req.header("key"));
        if (req.user == null) {
            return fail(LOGIN_DATE_CODE, "登录过期，请重新登录");
        }
        if (path.startsWith("dynamic/")) {
            return community.handle(path.substring(8), req);
        }
        return shop.handle(path, req);
    }

    /** Reads the key that RetrofitUtils sends: login key + time in seconds + md5 of both without their first and last four characters. */
    ShopState.User userOf(String key) {
        if (key == null || key.length() < 43) {
            return null;
        }
        String loginKey = key.substring(0, 32);
        String time = key.substring(32, 42);
        if (!sign(loginKey + time).equals(key.substring(42))) {
            return null;
        }
        Integer id = state.sessions.get(loginKey);
        return id == null ? null : state.user(id);
    }

    private void image(String path, Req req) throws IOException {
        if (path.startsWith("/uploads/")) {
            byte[] bytes;
            synchronized (this) {
                bytes = state.uploads.get(path.substring(9));
            }
            if (bytes == null) {
                req.send(404, "text/plain", new byte[0]);
            } else {
                req.send(200, "image/jpeg", bytes);
            }
            return;
        }
        req.send(200, "image/png", placeholder(path.substring(8)));
    }

    /** A square placeholder image of one colour, taken from the image's name. */
    static byte[] placeholder(String name) throws IOException {
        int size = 96;
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /**
     * The web pages the app opens (the agreement and a user's authorization certificate), and the
     * form of the invite link's page, where a new agent applies under the inviter.
     */
    private void page(String path, Req req) throws IOException {
        String html;
        if (path.equals("/register") && "POST".equals(req.ex.getRequestMethod())) {
            synchronized (this) {
                ShopState.User u = new ShopState.User();
                u.id = state.newId();
                u.inviter = u.parent = req.intParam("inviter", 0);
                u.level = req.intParam("level", 5);
                u.is_shenhe = 0;
                u.account = req.param("mobile", "");
                u.password = req.param("password", "");
                u.name = req.param("name", "");
                u.wechat = req.param("wechat", "");
                u.province = u.city = u.district = "";
                state.users.add(u);
            }
            html = "<html><body>申请已提交，请等待审核</body></html>";
        } else if (path.equals("/auth/certificate")) {
            ShopState.User u;
            synchronized (this) {
                u = state.user(Integer.parseInt(req.param("user_id", "0")));
            }
            if (u == null) {
                req.send(404, "text/html; charset=utf-8", "<html><body>无此用户</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            html = "<html><body><h1>授权证书</h1><p>兹授权 " + u.name + " 为米鸟金枝" + state.level(u.level).level_name
                    + "级别代理</p><p>授权码：" + u.auth_code + "</p></body></html>";
        } else if (path.equals("/appweb/agree/index")) {
            html = "<html><body><h1>米鸟金枝服务隐私协议</h1><p>使用本应用即表示您同意本协议。</p></body></html>";
        } else {
            req.send(404, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> ok(String message, Object data) {
        return ShopApi.obj("state", 0, "message", message, "data", data);
    }

    static Map<String, Object> fail(int state, String message) {
        return ShopApi.obj("state", state, "message", message, "data", null);
    }

    /** EncryUtils' signature: the md5 of the text without its first and last four characters. */
    static String sign(String text) {
        return md5(text.substring(4, text.length() - 4));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    static String image(String name) {
        return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : HOST + "images/" + name;
    }

    /** One request: query and form parameters, headers, and the raw body for uploads. */
    static class Req {
        final HttpExchange ex;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        ShopState.User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            body = bytes.toByteArray();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(k, v);
            }
        }

        String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        void send(int code, String type, byte[] bytes) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
            }
        }
    }
}
