package com.quaveno.lzl.mgoldenbird.bean.entity;

/**
 * Description:授权证书
 */
public class AuthCertificate extends BaseBean {
}
