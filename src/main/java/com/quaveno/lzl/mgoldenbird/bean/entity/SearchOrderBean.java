package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:搜索订单
 */
public class SearchOrderBean {
}
