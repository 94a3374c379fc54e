/*
 * Part of the stand-in for the shop's backend (see ShopServer): the chat service that the
 * com.hyphenate stand-in signs in to. It keeps a queue of messages for each user, filled by the
 * shop's own events (and by the seed), and hands them out to the user's signed-in session by long
 * polling. A second sign-in of the same user ends the first session with 206, as the real service
 * does for a login on another device.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ChatService {
    private static final long POLL_MILLIS = 20000;
    private final ShopServer server;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Set<String> kicked = new HashSet<>();
    private final Map<Integer, List<Map<String, Object>>> queues = new HashMap<>();
    private long lastTime;

    ChatService(ShopServer server) {
        this.server = server;
        reset();
    }

    synchronized void reset() {
        sessions.clear();
        kicked.clear();
        queues.clear();
        for (ShopState.ChatMsg m : server.state.chat) {
            Map<String, Object> ext = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.ext.entrySet()) {
                Object v = e.getValue();
                ext.put(e.getKey(), v instanceof Double && (Double) v % 1 == 0 ? (Object) ((Double) v).intValue() : v);
            }
            send(m.to, m.conversation, m.type, m.content, ext);
        }
        notifyAll();
    }

    /** Queues a message for a user; "cmd" messages carry an action, "txt" ones a text. */
    synchronized void send(int to, String conversation, String type, String content, Map<String, Object> ext) {
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        queues.computeIfAbsent(to, k -> new ArrayList<>()).add(ShopApi.obj("id", UUID.randomUUID().toString(),
                "conversation", conversation, "type", type, "content", content, "time", time, "ext", ext));
        notifyAll();
    }

    void handle(String path, ShopServer.Req req) throws IOException, InterruptedException {
        Object answer;
        switch (path) {
            case "login":
                answer = login(req.param("user", ""), req.param("password", ""));
                break;
            case "poll":
                answer = poll(req.param("token", ""));
                break;
            case "logout":
                synchronized (this) {
                    sessions.remove(req.param("token", ""));
                    notifyAll();
                }
                answer = ShopServer.ok("", null);
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            req.send(401, "application/json", "{\"error\":\"no such session\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            req.send(200, "application/json", ShopServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> login(String account, String password) {
        ShopState.User user;
        synchronized (server) {
            user = server.state.userByAccount(account);
        }
        if (user == null || user.is_shenhe != 1) {
            return ShopApi.obj("code", 204, "error", "user not found");
        }
        if (!password.equals(user.password)) {
            return ShopApi.obj("code", 202, "error", "wrong password");
        }
        synchronized (this) {
            for (Map.Entry<String, Integer> e : sessions.entrySet()) {
                if (e.getValue() == user.id) {
                    kicked.add(e.getKey());
                }
            }
            sessions.values().removeIf(id -> id == user.id);
            String token = UUID.randomUUID().toString();
            sessions.put(token, user.id);
            notifyAll();
            return ShopApi.obj("code", 0, "token", token);
        }
    }

    private synchronized Map<String, Object> poll(String token) throws InterruptedException {
        long end = System.currentTimeMillis() + POLL_MILLIS;
        while (true) {
            if (kicked.remove(token)) {
                return ShopApi.obj("disconnect", 206);
            }
            Integer user = sessions.get(token);
            if (user == null) {
                return null;
            }
            List<Map<String, Object>> queue = queues.remove(user);
            long left = end - System.currentTimeMillis();
            if (queue != null || left <= 0) {
                return ShopApi.obj("messages", queue == null ? new ArrayList<>() : queue);
            }
            wait(left);
        }
    }
}
