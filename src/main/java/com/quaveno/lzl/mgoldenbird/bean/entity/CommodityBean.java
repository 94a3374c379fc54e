package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:商品实体类
 */
public class CommodityBean {
}
