package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:添加收货地址
 */
public class AddAddressBean {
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
