/*
 * Stand-in for the Easemob (Hyphenate) IM SDK 3.x (com.hyphenate), whose chat service and
 * Android-only native library cannot run here: one message with its text or command, its time, its read state and its attributes; it
 * travels in an Intent as a Parcelable.
 */
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Only text and command messages exist here, unlike the SDK, which also has image, voice, location
 * and other types. writeToParcel and createFromParcel must keep the same field order.
 */
public class EMMessage implements Parcelable {
    public enum Type {
        TXT, CMD
    }

    private final String msgId;
    private final String conversationId;
    private final Type type;
    private final EMMessageBody body;
    private final long msgTime;
    private boolean unread = true;
    private final Map<String, Object> ext = new HashMap<>();

    EMMessage(String msgId, String conversationId, Type type, String content, long msgTime) {
        this.msgId = msgId;
        this.conversationId = conversationId;
        this.type = type;
        this.body = type == Type.CMD ? new EMCmdMessageBody(content) : new EMTextMessageBody(content);
        this.msgTime = msgTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public String conversationId() {
        return conversationId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void setAttribute(String key, int value) {
        ext.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(conversationId);
        dest.writeString(type.name());
        dest.writeString(type == Type.CMD ? ((EMCmdMessageBody) body).action() : ((EMTextMessageBody) body).getMessage());
        dest.writeLong(msgTime);
        dest.writeInt(unread ? 1 : 0);
        // The ext values go through Parcel.writeMap, so each must be a type that a Parcel can
        // write.
        dest.writeMap(ext);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(in.readString(), in.readString(), Type.valueOf(in.readString()),
                    in.readString(), in.readLong());
            message.unread = in.readInt() == 1;
            in.readMap(message.ext, EMMessage.class.getClassLoader());
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
