/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: the app has no groups, so loading them finds none.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
        // the chat service of this app keeps no groups
    }
}
