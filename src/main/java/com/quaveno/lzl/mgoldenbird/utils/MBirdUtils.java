/*
 * Maps codes to Chinese display text: a string grade code becomes a member grade name, and an
 * integer application state becomes a review status.
 */
package com.quaveno.lzl.mgoldenbird.utils;

/**
 * MGoldenBird工具类
 * **/
public class MBirdUtils {
    /**
     * describe 根据等级代码获取用户等级
     * **/
    public static String getGradeNameByCode(String code){
        String gradeName = "";
        // Only "1" through "5" map to a name; any other code returns the empty string, and a null
        // code throws NullPointerException from the string switch.
        switch (code){
            case "1":
                gradeName = "董事";
                break;
            case "2":
                gradeName = "合伙人";
                break;
            case "3":
                gradeName = "大区";
                break;
            case "4":
                gradeName = "特约";
                break;
            case "5":
                gradeName = "VIP";
                break;
        }
        return gradeName;
    }
    /***
     * describe 将申请合伙人的邀请状态码 转换成中文字符串
     * 原始状态码 :-1(失败) 0(未审核) 1(通过)
     * **/
    public static String getInviteStateByCode(int stateCode){
        String state = "";
        switch (stateCode){
            case -1:
                state = "拒绝通过";
                break;
            case 0:
                state = "待审核";
                break;
            case 1:
                state = "审核通过";
                break;
            // Any code other than -1, 0 or 1 yields a fallback message asking the user to contact
            // support, never an empty string.
            default:
                state = "状态异常，请联系客服";
                break;
        }
        return state;
    }
}
