package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description: 消息列表
 */
public class MessageBean {
}
