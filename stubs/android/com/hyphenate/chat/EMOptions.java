/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: where the chat service is.
 */
package com.hyphenate.chat;

public class EMOptions {
    private final String restServer = "http://localhost/";

    public String getRestServer() {
        return restServer;
    }
}
