package com.quaveno.lzl.mgoldenbird.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.LoginBean;
import com.quaveno.lzl.mgoldenbird.ui.base.LucencyNoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.CommentClickableSpan;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.SharedUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description：登录界面
 */

public class LoginActivity extends LucencyNoActionBarActivity implements View.OnClickListener {
    private TextView forget_tv, agreement_tv; //忘记密码 , 服务与隐私协议
    private EditText account_edit, pw_edit; //帐号，密码编辑框
    private Button login_btn; //登录按钮
    private CheckBox remeber_pw; //记住密码选项


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        isAccountPw();
        initAgreement();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        forget_tv = (TextView) findViewById(R.id.login_forget_password_tv);
        login_btn = (Button) findViewById(R.id.login_login_button);
        account_edit = (EditText) findViewById(R.id.login_accont_edit);
        pw_edit = (EditText) findViewById(R.id.login_password_edit);
        remeber_pw = (CheckBox) findViewById(R.id.checkbox_remember_password);
        agreement_tv = (TextView) findViewById(R.id.login_agree_agreement_tv);
    }

    /**
     * 记住密码
     */
    private void isAccountPw() {
        if (SharedUtils.getCheckState()) {
            account_edit.setText(SharedUtils.getAccount()); //账号
            pw_edit.setText(SharedUtils.getPassword()); //密码
            remeber_pw.setChecked(SharedUtils.getCheckState());
        }
    }

    /**
     * 设置点击服务与隐私协议
     */
    private void initAgreement() {
        String str = getString(R.string.agree_with_the_protocol);
        SpannableStringBuilder spannStr = new SpannableStringBuilder(str);

        //可点击的协议文字
        CommentClickableSpan agreementSpan = new CommentClickableSpan(
                LoginActivity.this, ContextCompat.getColor(LoginActivity.this, R.color.color_128181), AgreementActivity.class, null, -1);
        spannStr.setSpan(agreementSpan, 10, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreement_tv.setText(spannStr);
        //设置点击有效
        agreement_tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置监听
     */
    private void setListener() {
        forget_tv.setOnClickListener(this);
        login_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget_password_tv: //去重置密码页面
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("修改密码或者忘记密码",1);
                startActivity(intent);
                break;
            case R.id.login_login_button:
                if (isNull()) {
                    login_btn.setEnabled(false); //设置不可点击
                    login();

                }
                break;
        }
    }

    /**
     * 判断编辑框内空
     */
    private boolean isNull() {
        boolean valid = false;
        if (account_edit.getText().toString().isEmpty()) {//提示帐号非空
            ToastUtils.showShort(this, getString(R.string.account_not_null));
        } else if (pw_edit.getText().toString().isEmpty()) {//提示密码非空
            ToastUtils.showShort(this, getString(R.string.password_not_null));

        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 登录
     */
    private void login() {
        String GeTuiClientId = "";
        RetrofitUtils.getIMGoldBird().getLoginBackData(account_edit.getText().toString().trim(),
                passwordHash(),
                GeTuiClientId).enqueue(new retrofit2.Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                login_btn.setEnabled(true); //设置可点击
                LoginBean loginBean = response.body();
                if (loginBean == null) { //HTTP错误，无响应体
                    ToastUtils.showShort(LoginActivity.this, getString(R.string.no_internet_toast));
                    return;
                }
                if (loginBean.getState() == 0 && loginBean.getData().getSession_key() != null) {
                    //登录成功，登录环信账号
                    loginHuanXin();
                    
                    //保存各种id key
                    SharedUtils.saveLoginKey(loginBean.getData().getSession_key());
                    SharedUtils.saveUserId(Integer.parseInt(loginBean.getData().getUser_id()));
                    if (loginBean.getData().getUser_level_id() != null) {
                        if (!loginBean.getData().getUser_level_id().isEmpty())
                            SharedUtils.saveUserLevel(loginBean.getData().getUser_level_id());
                    }

                    //判断是否记住密码
                    isRemeberPassword();
                    
                    //主页面
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                ToastUtils.showShort(LoginActivity.this, loginBean.getMessage());
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                login_btn.setEnabled(true); //设置可点击
                ToastUtils.showShort(LoginActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }


    /**
     * 登录环信
     */
    private void loginHuanXin() {
        EMClient.getInstance().login(account_edit.getText().toString().trim(),passwordHash(),new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.d("mainLOGIN", "登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.d("mainLOGIN", "登录聊天服务器失败！"+message);
            }
        });
    }

    /**
     * 密码按服务器所收的形式(md5UpperEncry)发送；记住的密码只以这种形式保存，
     * 密码框里仍是记住的那个值时原样发送
     */
    private String passwordHash() {
        String pw = pw_edit.getText().toString().trim();
        if (SharedUtils.getCheckState() && pw.equals(SharedUtils.getPassword()) && pw.matches("[0-9A-F]{32}")) {
            return pw;
        }
        return EncryUtils.md5UpperEncry(pw);
    }

    /**
     * 判断是否记住密码。。。
     */
    private void isRemeberPassword() {
        String account = account_edit.getText().toString().trim();
        String pw = passwordHash();
        if (remeber_pw.isChecked()) {
            SharedUtils.saveCheckState(remeber_pw.isChecked());
            SharedUtils.saveAccount(account);
            SharedUtils.savePassword(pw);

        } else {
            SharedUtils.saveCheckState(remeber_pw.isChecked());
            SharedUtils.saveAccount("");
            SharedUtils.savePassword("");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent= new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
