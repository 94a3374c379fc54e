/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: the signed-in user's conversations, kept per user for as long as the app runs, and the
 * listeners that hear of new messages.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private Map<String, EMConversation> conversations = Collections.emptyMap();

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    public synchronized void loadAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        conversations = user == null ? Collections.<String, EMConversation>emptyMap() : userStore(user);
    }

    synchronized void clearCurrent() {
        conversations = Collections.emptyMap();
    }

    synchronized void reset() {
        store.clear();
        listeners.clear();
        conversations = Collections.emptyMap();
    }

    private Map<String, EMConversation> userStore(String user) {
        return store.computeIfAbsent(user, k -> new HashMap<>());
    }

    /** Called on the receiving thread: stores chat messages and tells the listeners. */
    void deliver(String user, List<EMMessage> received) {
        List<EMMessage> chats = new ArrayList<>();
        List<EMMessage> cmds = new ArrayList<>();
        synchronized (this) {
            Map<String, EMConversation> map = userStore(user);
            for (EMMessage message : received) {
                if (message.getType() == EMMessage.Type.CMD) {
                    cmds.add(message);
                    continue;
                }
                map.computeIfAbsent(message.conversationId(), EMConversation::new).appendMessage(message);
                chats.add(message);
            }
        }
        for (EMMessageListener listener : listeners) {
            if (!chats.isEmpty()) {
                listener.onMessageReceived(chats);
            }
            if (!cmds.isEmpty()) {
                listener.onCmdMessageReceived(cmds);
            }
        }
    }
}
