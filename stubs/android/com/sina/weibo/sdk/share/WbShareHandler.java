/*
 * Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.share.WbShareHandler), which no registry
 * serves and which hands a share to the Weibo app, not here: the message goes on as an
 * ACTION_SEND Intent for the Weibo package; the app answers with a new Intent to the sharing
 * activity whose "_weibo_resp_errcode" (0 success, 1 cancel, 2 fail) doResultIntent() reports.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message.textObject == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.textObject.title);
        intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        intent.putExtra("appKey", WbSdk.getAuthInfo().getAppKey());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no Weibo app: nothing is shared
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(RESP_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(RESP_ERRCODE, 2)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
