/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: the outcome of a call that runs in the background.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
