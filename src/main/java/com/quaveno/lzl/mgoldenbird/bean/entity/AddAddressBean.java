package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:添加收货地址
 */
public class AddAddressBean extends BaseBean {
}
