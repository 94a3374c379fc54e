package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:下属直升用户
 */
public class SubordinateBean {
}
