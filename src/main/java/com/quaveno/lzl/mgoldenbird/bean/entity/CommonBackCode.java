package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:通用返回
 */
public class CommonBackCode extends BaseBean {
}
