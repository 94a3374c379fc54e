/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: the action of a command message.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
