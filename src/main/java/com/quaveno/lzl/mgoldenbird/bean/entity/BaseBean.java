/*
 * Common response part inherited by every bean here, holding an int state and a String message. It
 * is Serializable so that subclasses can be serialized.
 */
package com.quaveno.lzl.mgoldenbird.bean.entity;

import java.io.Serializable;

/**
 * Description:接口返回的公共部分，state为0表示成功，message为提示
 */
public class BaseBean implements Serializable {
    int state;
    String message;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
