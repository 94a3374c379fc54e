/*
 * Reads and writes app state in SharedPreferences: session data (login key, user id, balance,
 * proxy count, user level) in one file, remembered login fields in a second, a first-run flag in a
 * third, and per-user last-seen notification times in a fourth. Every getter opens its file and
 * returns a fixed default when the key is absent. Every setter writes with commit, which blocks
 * until the write finishes. Most methods reach preferences through App.getInstance(), so the
 * application object must exist first; the first-run and notification methods use the Context they
 * are given.
 */
package com.quaveno.lzl.mgoldenbird.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.quaveno.lzl.mgoldenbird.App;

public class SharedUtils {
    /**
     * File name shared by the session getters and setters below; the key constants that follow
     * live in this file.
     */
    static final String SHARED_NAME = "m_gold_bird";
    static final String IS_LOGIN = "isLogin";
    static final String USER_ID = "userId";
    static final String BALANCE = "balance";
    static final String PROXY_NUMBER = "proxy_number";
    public static String getLoginKey(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        // An empty string means no login key has been saved.
        return shared.getString(IS_LOGIN,"");
    }
    public static void saveLoginKey(String key){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        shared.edit().putString(IS_LOGIN,key).commit();
    }
    public static int getUserId(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        // -1 is returned when no user id is stored.
        return shared.getInt(USER_ID,-1);
    }
    public static void saveUserId(int userID){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        shared.edit().putInt(USER_ID,userID).commit();
    }
    public static String getBalance(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        // Balance and proxy count are stored as strings and default to "0" without any number
        // parsing.
        return shared.getString(BALANCE,"0");
    }
    public static void saveBalance(String balance){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        shared.edit().putString(BALANCE,balance).commit();
    }
    public static String getLowerProxyNumber(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        return shared.getString(PROXY_NUMBER,"0");
    }
    public static void saveLowerProxyNumber(String count){
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME,Activity.MODE_PRIVATE);
        shared.edit().putString(PROXY_NUMBER,count).commit();
    }
    /**
     * Unlike the other keys, this one is not final; it is kept in the same session file and
     * defaults to "-1" when unset.
     */
    private static String USER_LEVEL = "user_level";

    public static String getUserLevel() {
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
        return shared.getString(USER_LEVEL, "-1");
    }

    public static void saveUserLevel(String user_level_id) {
        SharedPreferences shared = App.getInstance().getSharedPreferences(SHARED_NAME, Activity.MODE_PRIVATE);
        shared.edit().putString(USER_LEVEL, user_level_id).commit();
    }

    /**
     * Used as a file name, not a key: the check state, account and password below are stored in
     * this separate preferences file.
     */
    static final String IS_REMEBER_PASSWORD = "isRemeberPassword";
    static final String ISCHECK = "isCheck";
    static final String ACCOUNT = "account";
    static final String PASSWORD = "password";
    public static void saveCheckState(boolean isCheck){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        // Synchronous commit; reading the flag before any save gives false.
        shared.edit().putBoolean(ISCHECK,isCheck).commit();
    }
    public static boolean getCheckState(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        return shared.getBoolean(ISCHECK,false);
    }
    public static void saveAccount(String account){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        shared.edit().putString(ACCOUNT,account).commit();
    }
    public static String getAccount(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        return shared.getString(ACCOUNT,"");
    }
    public static void savePassword(String password){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        shared.edit().putString(PASSWORD,password).commit();
    }
    public static String getPassword(){
        SharedPreferences shared = App.getInstance().getSharedPreferences(IS_REMEBER_PASSWORD,Activity.MODE_PRIVATE);
        return shared.getString(PASSWORD,"");
    }
    //判断是否第一次运行客户端
    static final String FIRST_RUN_SHARED_NAME = "firstRun";
    /**
     * The key is absent on first launch, so isFirstRun returns true until saveFirstRun writes
     * false.
     */
    static final String FIRST_RUN = "isFirstRun";
    public static boolean isFirstRun(Context context){
        SharedPreferences shared = context.getSharedPreferences(FIRST_RUN_SHARED_NAME,Activity.MODE_PRIVATE);
        return shared.getBoolean(FIRST_RUN,true);
    }
    public static void saveFirstRun(Context context){
        SharedPreferences shared = context.getSharedPreferences(FIRST_RUN_SHARED_NAME,Activity.MODE_PRIVATE);
        shared.edit().putBoolean(FIRST_RUN,false).commit();
    }

    /**
     * File whose keys are user ids, so each user keeps an independent last-seen time.
     */
    static final String IS_HAVE_NEW_INFORM_NAME = "newInform";
    /**
     * describe 获取最后一次进通知详情的时间
     * **/
    public static String getLastLookInformTime(Context context, @NonNull String userId){
        SharedPreferences shared = context.getSharedPreferences(IS_HAVE_NEW_INFORM_NAME,Activity.MODE_PRIVATE);
        // Returns an empty string for a user who has never opened the notification details.
        return shared.getString(userId,"");
    }
    /**
     * describe 保存最后一次点进通知时的时间
     * 格式为：秒级时间戳
     * **/
    public static void saveLastLookInformTime(Context context,@NonNull String userId){
        SharedPreferences shared = context.getSharedPreferences(IS_HAVE_NEW_INFORM_NAME,Activity.MODE_PRIVATE);
        // Milliseconds divided by 1000 with integer division, e.g. 12345678 ms is stored as
        // "12345".
        shared.edit().putString(userId,(System.currentTimeMillis()/1000)+"").commit();
    }
}
