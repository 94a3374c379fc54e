/*
 * Builds MD5-based signature strings for order requests and a device key, all from the stored
 * login key. Each signing method returns an empty string unless the login key has at least 32
 * characters. The md5 helper produces lowercase hexadecimal, which every other method builds on.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryUtils {


    /**
     * （最终的sign加密格式为：md5(截取首尾各4位后的(loginkey+时间+md5(cartids+cartsnums+orderamount+paycode)))）
     * 注意是小写
     *
     * @param cart_ids     订单商品id
     * @param cart_nums    每个订单商品的数量
     * @param pay_code     支付类型
     * @param order_amount 支付金额
     * @param time         时间
     * @return 返回sign；loginkey不足32位时返回空串
     */
    public static String getCreateOrderSign(String cart_ids, String cart_nums, String pay_code, String order_amount, String time) {

        String finalStr = "";
        String key = SharedUtils.getLoginKey();

        // The 32-character minimum guarantees the concatenation is long enough for the
        // four-character trims on both ends below.
        if (key.length() >= 32) {
            //1:md5(cartids+cartsnums+orderamount+paycode)
            String mid = "cart_ids=" + cart_ids + "&cart_nums=" + cart_nums + "&order_amount=" + order_amount + "&pay_code=" + pay_code;
            mid = md5(mid);
            //2:对loginkey+时间+步骤1的结果截取首尾各4位
            mid = key + time + mid;
            // With a 32-character key, a 10-digit time and a 32-character hash, the 74-character
            // string becomes 66 characters from index 4 to 70.
            mid = mid.substring(4, mid.length() - 4);

            //3: md5(步骤2的结果)
            finalStr = md5(mid);
        }
        return finalStr;
    }

    /**
     * 获取手机的key值
     * key： 	   loginkey+时间+md5(截取首尾各4位后的(loginkey+时间))
     * @return loginkey不足32位时返回空串
     */
    public static String keyEncry() {
        String key = SharedUtils.getLoginKey();
        String time = System.currentTimeMillis() + "";
        String finalStr = "";
        if (key.length() >= 32) {
            // The first ten digits of the millisecond timestamp are used, which are whole seconds
            // for current clock values.
            String mid = key + time.substring(0, 10);
            mid = mid.substring(4, mid.length() - 4);
            mid = md5(mid);
            // The result is key, time and hash concatenated, for example 32 + 10 + 32 = 74
            // characters.
            finalStr = key + time.substring(0, 10) + mid;
        }
        return finalStr;
    }


    /**
     * md5加密
     *
     * @return
     */
    public static String md5UpperEncry(String str) {
        //1: md5(str)
        str = md5(str);
        //2:步骤1的结果转换为大写
        str = str.toUpperCase();
        //3: md5(步骤2的结果)
        str = md5(str);
        //4:步骤3的结果转换为大写
        str = str.toUpperCase();
        return str;
    }

    public static String md5(String string) {
        // Null and empty input both return an empty string instead of a hash.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, and a single hex digit is
                // zero-padded so every byte adds exactly two characters, giving 32 in all.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
