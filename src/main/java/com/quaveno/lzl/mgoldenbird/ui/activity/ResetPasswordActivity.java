/*
 * Lets the user change or reset a password, depending on an int extra that also picks the title.
 * The four fields are checked in order, and a toast names the first empty one. Only when all are
 * filled does resetPwd post the account, both MD5-upper hashed passwords and the second field's
 * text (under the verify_code key) through Retrofit. On server state 0 it opens LoginActivity and
 * finishes itself, and in change mode it also finishes MainActivity.instance.
 */
package com.quaveno.lzl.mgoldenbird.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaveno.lzl.mgoldenbird.R;
import com.quaveno.lzl.mgoldenbird.bean.entity.CommonBackCode;
import com.quaveno.lzl.mgoldenbird.ui.base.NoActionBarActivity;
import com.quaveno.lzl.mgoldenbird.utils.EncryUtils;
import com.quaveno.lzl.mgoldenbird.utils.RetrofitUtils;
import com.quaveno.lzl.mgoldenbird.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordActivity extends NoActionBarActivity implements View.OnClickListener {
    private EditText accountEdit, identityEdit, pwEdit, againPwEdit;
    private RelativeLayout back_rl;
    private Button confirmBtn;
    /**
     * -1 when the extra is absent. 0 means change mode, which picks the change-password title and
     * also closes MainActivity after success. Any other value picks the forget-password title.
     */
    private int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        setListener();
    }

    private void initView() {
        back_rl = findViewById(R.id.common_bar_back);
        TextView title_tv = findViewById(R.id.common_bar_title);
        // The key is a literal string, so callers must put the same string. With the default -1
        // the title keeps whatever the layout sets.
        state = getIntent().getIntExtra("修改密码或者忘记密码", -1);
        if (state != -1) {
            if (state == 0) {
                title_tv.setText(R.string.change_password);
            } else {
                title_tv.setText(R.string.forget_password_text);
            }
        }
        accountEdit = findViewById(R.id.forget_accont_edit);
        identityEdit = findViewById(R.id.identity_card_edit);
        pwEdit = findViewById(R.id.forget_password_edit);
        againPwEdit = findViewById(R.id.forget_repeat_password_edit);
        confirmBtn = findViewById(R.id.forget_button);
    }

    /**
     * Only the first empty field in the order account, identity, password, repeat gets a toast.
     * The check uses untrimmed text, so a field of only spaces passes here even though resetPwd
     * trims it before sending.
     */
    private boolean isParamNotNull() {
        boolean flag = false;
        if (accountEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, "用户名不能为空");
        } else if (identityEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, "身份证号码不能为空");
        } else if (pwEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, "密码不能为空");
        } else if (againPwEdit.getText().toString().isEmpty()) {
            ToastUtils.showShort(this, "重复密码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    private void setListener() {
        back_rl.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both registered views share this listener, so the view id picks the action.
        switch (view.getId()) {
            case R.id.forget_button:
                if (isParamNotNull()) {
                    resetPwd();
                }
                break;
            case R.id.common_bar_back:
                finish();
                break;
        }
    }

    private void resetPwd() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", accountEdit.getText().toString().trim());
        // Each password is hashed on its own and the two are never compared here, so any match
        // check is left to the server.
        map.put("password", EncryUtils.md5UpperEncry(pwEdit.getText().toString().trim()));
        map.put("repassword", EncryUtils.md5UpperEncry(againPwEdit.getText().toString().trim()));
        map.put("verify_code", identityEdit.getText().toString().trim());
        // The call runs asynchronously, and Retrofit on Android delivers onResponse and onFailure
        // on the main thread, so the toasts and startActivity calls there are allowed.
        RetrofitUtils.getIMGoldBird().resetPassword(map).enqueue(new retrofit2.Callback<CommonBackCode>() {
            @Override
            public void onResponse(Call<CommonBackCode> call, Response<CommonBackCode> response) {
                // Retrofit gives a null body for non-2xx responses, and then nothing is shown.
                CommonBackCode code = response.body();
                if (code != null) {
                    // States 1 to 4 show the server's own message, and any other state is silently
                    // ignored.
                    switch (code.getState()) {
                        case 0:
                            ToastUtils.showShort(ResetPasswordActivity.this,"修改密码成功");
                            Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                            // Only change mode closes the main screen, so the user lands on a
                            // login screen with no logged-in screen left behind.
                            if (state != -1) {
                                if (state == 0) {
                                    if (MainActivity.instance != null) {
                                        MainActivity.instance.finish();
                                    }
                                }
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            ToastUtils.showShort(ResetPasswordActivity.this, code.getMessage());
                            break;
                    }

                }
            }

            @Override
            public void onFailure(Call<CommonBackCode> call, Throwable t) {
                // Any network or parsing failure shows the same no-internet toast.
                ToastUtils.showShort(ResetPasswordActivity.this, getString(R.string.no_internet_toast));
            }
        });
    }
}
