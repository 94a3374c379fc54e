package com.quaveno.lzl.mgoldenbird.utils;

/**
 * 常量
 */
public class Constant {
    //登录过期(服务器不认识登录key)
    public static final int LOGIN_DATE_CODE = 10;
    //社区动态列表参数 is_self：所有人的动态
    public static final int COMMUNITY_DYNAMIC_PARAMS = 0;
    //社区动态列表参数 is_self：某个用户(默认自己)的动态
    public static final int SELF_DYNAMIC_PARAMS = 1;
}
