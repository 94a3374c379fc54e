/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here. It signs in to the chat service of stubs/server
 * (EMOptions' rest server, http://localhost/ by default), then a receiving thread long-polls
 * that service for the user's messages: chat messages go into their conversations, and the
 * message listeners and connection listeners are called on that thread, as the real SDK does.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One shared client holds the sign-in state, and the token field acts as the session key. A
 * receiving thread keeps polling only while its own session still equals the token. Both login and
 * logout first call stopReceiver, which clears the token and interrupts the thread, so an older
 * receiver stops at its next check. The chat manager's current conversations follow currentUser
 * through loadAllConversations and clearCurrent.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private EMOptions options = new EMOptions();
    private volatile String currentUser;
    private volatile String token;
    private Thread receiver;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The context is never used here, while the SDK needs it. Each call stops the receiver and
     * wipes the signed-in user, the token, the connection listeners, the message listeners and
     * every stored conversation.
     */
    public void init(Context context, EMOptions options) {
        stopReceiver();
        currentUser = null;
        token = null;
        connectionListeners.clear();
        chatManager.reset();
        this.options = options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void login(final String username, final String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(post("chat/login",
                            "user=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
                    if (answer.optInt("code", -1) != 0) {
                        callback.onError(answer.optInt("code", 202), answer.optString("error"));
                        return;
                    }
                    synchronized (EMClient.this) {
                        stopReceiver();
                        currentUser = username;
                        token = answer.getString("token");
                        chatManager.loadAllConversations();
                        startReceiver(username, token);
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    callback.onError(300, String.valueOf(e.getMessage()));
                }
            }
        }, "em-login").start();
    }

    /** Signs out at once: the receiving thread stops and the conversations leave memory. */
    public int logout(boolean unbindToken) {
        String oldToken;
        synchronized (this) {
            oldToken = token;
            stopReceiver();
            currentUser = null;
            token = null;
            chatManager.clearCurrent();
        }
        if (oldToken != null) {
            try {
                post("chat/logout", "token=" + URLEncoder.encode(oldToken, "UTF-8"));
            } catch (IOException ignored) {
                // the service drops the session by itself once it is replaced
            }
        }
        return 0;
    }

    private void startReceiver(final String user, final String session) {
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                while (session.equals(token)) {
                    try {
                        JSONObject answer = new JSONObject(get("chat/poll?token=" + URLEncoder.encode(session, "UTF-8")));
                        // A reply that arrives after a logout, or after a newer login, is dropped
                        // here, so its messages reach no conversation.
                        if (!session.equals(token)) {
                            return;
                        }
                        if (!connected) {
                            connected = true;
                            for (EMConnectionListener listener : connectionListeners) {
                                listener.onConnected();
                            }
                        }
                        if (answer.has("disconnect")) {
                            int code = answer.getInt("disconnect");
                            synchronized (EMClient.this) {
                                if (session.equals(token)) {
                                    token = null;
                                }
                            }
                            for (EMConnectionListener listener : connectionListeners) {
                                listener.onDisconnected(code);
                            }
                            return;
                        }
                        List<EMMessage> messages = parse(answer.getJSONArray("messages"));
                        if (!messages.isEmpty()) {
                            chatManager.deliver(user, messages);
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException interrupted) {
                            return;
                        }
                    }
                }
            }
        }, "em-receiver");
        receiver.setDaemon(true);
        receiver.start();
    }

    private void stopReceiver() {
        token = null;
        if (receiver != null) {
            receiver.interrupt();
            receiver = null;
        }
    }

    private static List<EMMessage> parse(JSONArray array) throws Exception {
        List<EMMessage> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            EMMessage message = new EMMessage(json.getString("id"), json.getString("conversation"),
                    "cmd".equals(json.optString("type")) ? EMMessage.Type.CMD : EMMessage.Type.TXT,
                    json.optString("content"), json.getLong("time"));
            JSONObject ext = json.optJSONObject("ext");
            if (ext != null) {
                for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    message.ext().put(key, ext.get(key));
                }
            }
            list.add(message);
        }
        return list;
    }

    private String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(options.getRestServer() + path).openConnection();
        connection.setReadTimeout(60000);
        return read(connection);
    }

    private String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(options.getRestServer() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
