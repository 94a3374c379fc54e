/*
 * Application subclass that stores itself in a static field when created and then initializes the
 * Hyphenate EMClient chat SDK with default EMOptions.
 */
package com.quaveno.lzl.mgoldenbird;

import android.app.Application;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * Description：应用入口，初始化环信聊天客户端
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK init, so getInstance returns this object once onCreate has run;
        // before that it returns null.
        instance = this;
        //初始化环信
        EMClient.getInstance().init(this, new EMOptions());
    }
}
