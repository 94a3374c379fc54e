/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
